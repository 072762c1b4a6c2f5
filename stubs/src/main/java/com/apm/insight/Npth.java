// Stand-in for APM Insight's Npth: keeps the crash filter.
package com.apm.insight;

import android.util.Log;

public class Npth {
    static volatile ICrashFilter crashFilter;

    public static void setCrashFilter(ICrashFilter filter) {
        crashFilter = filter;
        Log.i("Npth", "setCrashFilter: " + filter);
    }
}
