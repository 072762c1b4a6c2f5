/*
 * Callbacks a reporter fires on each timer tick and each move to retry, plus its buffer type.
 */
package com.bytedance.frameworks.baselib.cls.report;

import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer;

public interface IReportEventObserver {
    void onFlushMoveToRetryDir();
    void onReportTimeout();
    ClsPersistentBuffer.ByteBufferType getByteBufferType();
}
