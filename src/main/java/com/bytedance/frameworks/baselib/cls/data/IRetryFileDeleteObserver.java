/*
 * Callback that receives the name of a deleted retry file and returns an int.
 */
package com.bytedance.frameworks.baselib.cls.data;

public interface IRetryFileDeleteObserver {
    /**
     * @param fileName 文件名
     */
    int onRetryFileDeleted(String fileName);
}
