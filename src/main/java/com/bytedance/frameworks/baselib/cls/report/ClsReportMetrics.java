/*
 * Mutable record of timings and counts for one upload; the time fields start at -1 meaning not yet
 * set, and processAfterReportInternal stamps mCollectLogStart before passing the record to
 * collectAndSendReportLog.
 */
package com.bytedance.frameworks.baselib.cls.report;

import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer;

import org.json.JSONArray;

public class ClsReportMetrics {
    long mDeserializeStart = -1;
    long mDeserializeEnd = -1;
    long mPbBuilderEnd = -1;
    long mRequestStart = -1;
    long mRequestEnd = -1;
    public long mCollectLogStart = -1;

    String mServiceName = "";
    ClsLogReporter.LogSource mLogSource = ClsLogReporter.LogSource.UNKNOWN;
    ClsLogReporter.ReportReason mReportReason = ClsLogReporter.ReportReason.UNKNOWN;

    int mReportSourceCount = 0;
    int mReportLogCount = 0;
    int mReportSize = 0;
    boolean mIsRetry = false;
    ClsPersistentBuffer.ByteBufferType mByteBufferType;
    JSONArray mReportItemArray;
}
