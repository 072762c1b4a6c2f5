// Stand-in for APM Insight's CrashType.
package com.apm.insight;

public enum CrashType {
    JAVA, NATIVE, ANR;

    public String getName() {
        return name().toLowerCase();
    }
}
