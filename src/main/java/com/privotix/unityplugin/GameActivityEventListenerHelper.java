/*
 * CreateTargetListener picks the target and RegistListener adds the listener to it, so callers
 * pass the first call's result into the second, as MobaGameUnityActivity.onCreate does.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.util.Log;

/**
 * Registers listeners for the game activity's events. The target is the MobaGameUnityActivity
 * that keeps the listener list; any other activity has none, and registering on it is logged and
 * ignored.
 */
public class GameActivityEventListenerHelper {
    private static final String TAG = "GameActivityEventListenerHelper";

    public static Object CreateTargetListener(Activity activity) {
        // The activity itself serves as the target when it is a MobaGameUnityActivity; otherwise
        // null, which RegistListener then rejects.
        return activity instanceof MobaGameUnityActivity ? activity : null;
    }

    public static void RegistListener(Activity activity, GameActivityEventListenerInterface listener, Object target) {
        if (!(target instanceof MobaGameUnityActivity)) {
            Log.w(TAG, "RegistListener, no game activity to listen to: " + activity);
            return;
        }
        ((MobaGameUnityActivity) target).addEventListener(listener);
    }
}
