/*
 * Both are called from ClsAppMonitor's activity start and stop callbacks.
 */
package com.bytedance.frameworks.baselib.cls.utils;

/**
 * Told when the app comes to the foreground (onResume) and goes to the background (onSuspend).
 */
public interface IAppMonitorObserver {
    void onResume();

    void onSuspend();
}
