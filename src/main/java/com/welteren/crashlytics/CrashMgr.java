/*
 * Keeps only the last instance set, volatile so other threads see the change.
 */
package com.welteren.crashlytics;

/**
 * Holds the crash monitor that started.
 */
public class CrashMgr {
    private static volatile ICrash sCrashInstance;

    public static void SetCrashInstance(ICrash crash) {
        sCrashInstance = crash;
    }
}
