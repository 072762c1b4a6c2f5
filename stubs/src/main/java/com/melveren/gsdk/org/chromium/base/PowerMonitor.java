// Stand-in for the network engine's shaded Chromium base PowerMonitor: logs its creation, watches nothing.
package com.melveren.gsdk.org.chromium.base;

public class PowerMonitor {
    private static boolean sCreated;

    /**
     * Registers no battery or power receiver, whereas Chromium's PowerMonitor watches the charging
     * state.
     */
    public static synchronized void create() {
        if (!sCreated) {
            sCreated = true;
            android.util.Log.i("PowerMonitor", "create");
        }
    }
}
