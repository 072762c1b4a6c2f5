/*
 * Builds a two-button confirmation dialog whose content is a PrivaceDialogLayout. The Builder
 * creates the dialog and the layout up front, and its setters store the title, the button texts
 * and the listeners. create() copies those values into the layout, wires both buttons and installs
 * the layout as the dialog's content view. Values are read only in create(), so setters called
 * afterwards have no effect until create() runs again. The right button either reloads the layout
 * or forwards to the positive listener, while the left button forwards to the negative listener
 * and then dismisses.
 */
package com.fenrotec.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class PrivaceDialog extends Dialog {
    public PrivaceDialog(Context context) {
        // The theme is resolved by name at runtime; if no such style exists, getIdentifier returns
        // 0 and Dialog then falls back to the context's default dialog theme.
        super(context, context.getResources().getIdentifier("qg_game_style_loading", "style", context.getPackageName()));
        // Only outside touches are blocked; the back key can still cancel and reach the listener
        // given to setOnCancelListener.
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private Context context;
        private PrivaceDialog dialog;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        private DialogInterface.OnClickListener negativeButtonClickListener;

        private String title;

        private String positiveButtonText;

        private String negativeButtonText;
        private PrivaceDialogLayout privaceDialogLayout;

        public Builder(Context context) {
            this.context = context;
            // The dialog exists from construction so setOnCancelListener can attach to it
            // directly, and create() returns this same instance every time it is called.
            dialog = new PrivaceDialog(context);
            privaceDialogLayout = new PrivaceDialogLayout(context);
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            dialog.setOnCancelListener(onCancelListener);
            return this;
        }

        public PrivaceDialog create() {

            // Both button listeners are invoked without null checks, so each must be set before
            // its button can be clicked.
            privaceDialogLayout.setTitle(title);
            privaceDialogLayout.setRightButton(positiveButtonText);
            privaceDialogLayout.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the right button currently shows this literal label, it acts as a back
                    // control that reloads the layout, and the positive listener is not called.
                    if (privaceDialogLayout.getRightButton().getText().equals("返回")) {
                        privaceDialogLayout.reLoad();
                    } else {
                        // The listener gets BUTTON_POSITIVE; this path does not dismiss the
                        // dialog, so the listener decides.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            privaceDialogLayout.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The negative listener gets BUTTON_NEGATIVE, so "which" tells the buttons apart;
                    // the dismiss runs after the listener returns.
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
            privaceDialogLayout.setLeftButton(negativeButtonText);
            // The layout supplies its own LayoutParams, which decide how the content is sized
            // inside the dialog window.
            dialog.setContentView(privaceDialogLayout, privaceDialogLayout.getMyLayoutParams());
            return dialog;


        }


    }

}
