/*
 * Keeps one process-wide flag, volatile so that a read on any thread sees the latest value.
 */
package com.privotix.unityplugin;

/**
 * App-wide switches. Debug mode turns on the plugins' debug log lines; nothing sets it, so it stays off.
 */
public class AppInfo {
    private static volatile boolean sDebugMode = false;

    public static boolean isDebugMode() {
        return sDebugMode;
    }
}
