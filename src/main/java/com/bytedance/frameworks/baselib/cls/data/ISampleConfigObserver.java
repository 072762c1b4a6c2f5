/*
 * Callback signalling that the sampling configuration is ready for use.
 */
package com.bytedance.frameworks.baselib.cls.data;

public interface ISampleConfigObserver {

    void onSampleConfigReady();
}
