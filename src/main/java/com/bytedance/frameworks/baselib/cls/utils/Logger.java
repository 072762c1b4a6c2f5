/*
 * Filters log lines against one process-wide level that every call reads.
 */
package com.bytedance.frameworks.baselib.cls.utils;

import android.util.Log;

/**
 * The library's log: lines below the level set by Cls.init (DEBUG with debug on, else ERROR) are
 * dropped.
 */
public class Logger {
    private static final String TAG = "Cls";
    /**
     * volatile, so a level set on one thread is seen by all threads.
     */
    private static volatile int sLogLevel = Log.ERROR;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static boolean debug() {
        // Levels follow android.util.Log: debug lines print at DEBUG or lower and error lines at
        // ERROR or lower, so a level above ERROR silences both.
        return sLogLevel <= Log.DEBUG;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}
