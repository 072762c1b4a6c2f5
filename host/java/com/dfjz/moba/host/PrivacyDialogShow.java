// Shows the project's PrivaceDialog on the main thread for a script (examples/privacy.txt) and logs the player's answer.
package com.dfjz.moba.host;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.fenrotec.view.PrivaceDialog;

public class PrivacyDialogShow {
    private static final String TAG = "PrivacyDialogShow";

    /**
     * May be called from any thread, such as the host's Unity thread: runOnUiThread hands the
     * building and showing of the dialog to the main thread, which Android requires for dialogs.
     */
    public static void show(final Activity activity, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both buttons only log the which value they are given, under the
                // PrivacyDialogShow tag, and the agree button also dismisses the dialog. No answer
                // is passed back to the caller, so the choice shows up only in the log.
                new PrivaceDialog.Builder(activity).setTitle(title)
                        .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "privacy agreed, which=" + which);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "privacy refused, which=" + which);
                            }
                        })
                        .create().show();
            }
        });
    }
}
