package com.privotix.unityplugin;

/**
 * App-wide switches. Debug mode turns on the plugins' debug log lines; Unity sets it at start.
 */
public class AppInfo {
    private static volatile boolean sDebugMode = false;

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }
}
