// Stand-in for the OPPO interconnect share SDK's SharedData: the records of one tap share.
package com.oplus.interconnect.share.sdk.data;

import java.util.List;

public class SharedData {
    public final List<SharedRecord> records;

    public SharedData(List<SharedRecord> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        return String.valueOf(records);
    }
}
