/*
 * Tags a task's source; the manager uses POLLING for fetched tasks and logs getValue.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

public enum RetrieveTaskMode {
    NONE(0),

    // pass from frontier message
    FRONTIER(1),

    PROBE(2),

    // polling
    POLLING(3);

    private final int mValue;

    private RetrieveTaskMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
