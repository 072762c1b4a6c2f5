/*
 * Receives accepted tasks with start and end in milliseconds, plus task id and mode.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

public interface IRetrieveTaskObserver {
    void onReceivedRetrieveTask(long startTime, long endTime, long taskid, RetrieveTaskMode retrieveTaskMode);
}
