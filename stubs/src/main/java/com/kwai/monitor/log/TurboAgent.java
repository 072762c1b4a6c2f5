// Stand-in for Kuaishou Turbo (ad attribution tracker): logs what it is given; init asks the OAID source once.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboStub";

    public static void init(TurboConfig config) {
        // This call and the event calls below only log, while Kuaishou's SDK sends them to its
        // servers.
        Log.d(TAG, "init " + config + " oaid=" + (config.oaidProxy == null ? null : config.oaidProxy.getOAID()));
    }

    public static void onAppActive() {
        Log.d(TAG, "onAppActive");
    }

    public static void onRegister() {
        Log.d(TAG, "onRegister");
    }

    public static void onPay(int amount) {
        Log.d(TAG, "onPay " + amount);
    }
}
