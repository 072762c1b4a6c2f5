package com.welteren.crashlytics;

/**
 * Holds the crash monitor that started, so the game can reach it (tags, device id).
 */
public class CrashMgr {
    private static volatile ICrash sCrashInstance;

    public static void SetCrashInstance(ICrash crash) {
        sCrashInstance = crash;
    }

    // null until a monitor has started.
    public static ICrash GetCrashInstance() {
        return sCrashInstance;
    }
}
