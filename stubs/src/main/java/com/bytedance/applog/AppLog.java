// Stand-in for ByteDance AppLog (attribution tracker): logs what it is given and reports its start to the game's logger.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    static final String TAG = "AppLogStub";

    /**
     * Only logs and calls the logger once; no events are collected or sent.
     */
    public static void init(Context context, InitConfig config, Activity activity) {
        Log.d(TAG, "init " + config);
        if (config.logEnable && config.logger != null) {
            config.logger.log("AppLog started for " + config.appId, null);
        }
    }

    public static void setUserUniqueID(String id) {
        Log.d(TAG, "setUserUniqueID " + id);
    }
}
