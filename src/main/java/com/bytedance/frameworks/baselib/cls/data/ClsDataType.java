/*
 * Lists the three log streams, each carrying an explicit integer code that getValue returns.
 */
package com.bytedance.frameworks.baselib.cls.data;

public enum ClsDataType {
    COMMON(0),
    REALTIME(1),
    RETRIEVE(2);

    private final int mValue;

    private ClsDataType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
