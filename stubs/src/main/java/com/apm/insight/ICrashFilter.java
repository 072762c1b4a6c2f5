// Stand-in for APM Insight's ICrashFilter: true lets the crash be reported.
package com.apm.insight;

public interface ICrashFilter {
    boolean onJavaCrashFilter(Throwable throwable, Thread thread);

    boolean onNativeCrashFilter(String nativeStack, String threadName);
}
