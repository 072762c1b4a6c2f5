/*
 * Builds the whole view tree in the constructor, so the title and button views exist before any
 * setter runs and the fields can be final. Setters change only texts; callers reach the buttons
 * through the getters to attach listeners, and getMyLayoutParams gives the size to show the dialog
 * at.
 */
package com.fenrotec.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The privacy dialog's view, built in code: a title above a row with the left (negative) and the
 * right (positive) button. The builder fills it and sets the buttons' click handlers.
 */
public class PrivaceDialogLayout extends LinearLayout {
    private static final String TAG = "PrivaceDialogLayout";
    private final TextView titleView;
    private final Button leftButton;
    private final Button rightButton;

    public PrivaceDialogLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 16 dp in pixels, used both as the outer padding and as the gap above the button row.
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A LinearLayout is horizontal by default, so the two buttons sit side by side.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, pad, 0, 0);
        leftButton = new Button(context);
        rightButton = new Button(context);
        // Width 0 with weight 1 on both buttons splits the row evenly between them, whatever their
        // texts.
        buttons.addView(leftButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Adds 0.5 before truncating to round to the nearest pixel: 300 dp at density 2.625 is
        // 787.5, plus 0.5 gives 788.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
    }

    /** Sets the text only, so the click handler set before stays. */
    public void setLeftButton(String text) {
        leftButton.setText(text);
    }

    /**
     * Returns the Button typed as TextView, which is enough to set its text or a click handler.
     */
    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    /** The views keep the title and the button texts as last set, so a reload only logs. */
    public void reLoad() {
        Log.d(TAG, "reLoad");
    }

    public ViewGroup.LayoutParams getMyLayoutParams() {
        // A fixed width of 300 dp, with the height following the content.
        return new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
