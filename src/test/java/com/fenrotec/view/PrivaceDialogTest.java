/*
 * Checks PrivaceDialog under Robolectric. show builds a dialog from its Builder with a title and
 * two buttons, then shows it; each button's listener records "positive" or "negative" plus its
 * which constant into clicks. layout takes the PrivaceDialogLayout out of the dialog's content
 * view, so tests can click its buttons directly. The first test expects the right button to call
 * the positive listener and leave the dialog showing, and the left button to call the negative one
 * and dismiss it. The second expects a right button carrying the back label to call no listener at
 * all.
 */
package com.fenrotec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivaceDialogTest {
    /**
     * JUnit makes a new instance for each test, so this list always starts empty.
     */
    private final List<String> clicks = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private PrivaceDialog show(String positive) {
        PrivaceDialog dialog = new PrivaceDialog.Builder(activity).setTitle("隐私政策")
                .setPositiveButton(positive, (d, which) -> clicks.add("positive " + which))
                .setNegativeButton("拒绝", (d, which) -> clicks.add("negative " + which))
                .create();
        dialog.show();
        return dialog;
    }

    private static PrivaceDialogLayout layout(PrivaceDialog dialog) {
        // The layout must be the first child of android.R.id.content; if it is not, the cast
        // throws ClassCastException.
        return (PrivaceDialogLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void eachButtonGivesItsOwnListenerItsOwnConstant() {
        PrivaceDialog dialog = show("同意");
        // Touches outside the dialog must not close it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        PrivaceDialogLayout layout = layout(dialog);
        // titleView is read by reflection, so renaming that field breaks this assertion.
        assertEquals("隐私政策", ((TextView) ReflectionHelpers.getField(layout, "titleView")).getText().toString());

        // The positive click runs its listener but leaves the dialog showing, while the negative
        // click below dismisses it.
        layout.getRightButton().performClick();
        assertTrue(dialog.isShowing());
        layout.getLeftButton().performClick();
        assertFalse(dialog.isShowing());
        // The list order proves that the right button fired first and went to the positive
        // listener, and that each listener received the matching DialogInterface constant.
        assertEquals(Arrays.asList("positive " + DialogInterface.BUTTON_POSITIVE, "negative " + DialogInterface.BUTTON_NEGATIVE), clicks);
        assertEquals("拒绝", layout.getLeftButton().getText().toString());
    }

    @Test
    public void backButtonReloadsInsteadOfAgreeing() {
        PrivaceDialog dialog = show("返回");
        layout(dialog).getRightButton().performClick();
        assertTrue(dialog.isShowing());
        // An empty list means that neither listener ran.
        assertEquals(Arrays.asList(), clicks);
        assertEquals("返回", layout(dialog).getRightButton().getText().toString());
    }
}
