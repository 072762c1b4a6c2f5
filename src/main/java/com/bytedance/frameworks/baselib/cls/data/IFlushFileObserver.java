/*
 * Callback for flush results: the reason on success, the unflushed data on failure.
 */
package com.bytedance.frameworks.baselib.cls.data;

import java.nio.ByteBuffer;

public interface IFlushFileObserver {
    void onFlushSucceed(ClsPersistentBuffer.FlushReason reason);
    void onFlushFailed(ByteBuffer data);
}
