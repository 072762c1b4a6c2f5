// Stand-in for iFlytek AIUI's global settings: logs what it is given.
package com.iflytek.aiui;

import android.util.Log;

public class AIUISetting {
    private static final String TAG = "AIUISetting";

    public enum LogLevel { debug, none }

    public static void setNetLogLevel(LogLevel level) {
        Log.i(TAG, "setNetLogLevel " + level);
    }

    public static void setSystemInfo(String key, String value) {
        Log.i(TAG, "setSystemInfo " + key + "=" + value);
    }
}
