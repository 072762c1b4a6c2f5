/*
 * Selects which of ClsAsyncTaskManager's per-type threads runs a task.
 */
package com.bytedance.frameworks.baselib.cls.utils;

/**
 * IO runs every file and state task on one ordered thread; NETWORK runs the blocking HTTP calls.
 */
public enum ClsAsyncTaskType {
    IO,
    NETWORK
}
