// Stand-in for APM Insight's ICrashCallback.
package com.apm.insight;

public interface ICrashCallback {
    void onCrash(CrashType crashType, String crashStack, Thread crashThread);
}
