/*
 * Holds one accepted task parked while another is in flight: id and create time for
 * de-duplication, timeout for expiry, and the start/end range and mode passed on to the observer.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

public class RetrieveTask {
    long mTaskId = -1;
    long mCreateTime = -1;
    int mTimeout = -1;
    long mStartTime = -1;
    long mEndTime = -1;
    RetrieveTaskMode mRetrieveTaskMode = RetrieveTaskMode.NONE;

    RetrieveTask(long taskId, long createTime, int timeout, long startTime, long endTime, RetrieveTaskMode mode) {
        mTaskId = taskId;
        mCreateTime = createTime;
        mTimeout = timeout;
        mStartTime = startTime;
        mEndTime = endTime;
        mRetrieveTaskMode = mode;
    }
}
