/*
 * Defines the host-supplied values a GameSdkContext is built from: the Android context, app id,
 * secret and device id, plus logging and monitoring hooks that subclasses may override.
 */
package org.chromium.gsdk.engine;

import android.content.Context;

public abstract class GameSdkAbsAdapter {
    private final Context mContext;

    public GameSdkAbsAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    public abstract String getAppId();
    public abstract String getSecret();
    public abstract String getDeviceId();

    public boolean enableVerboseLog() {
        return false;
    }

    /**
     * The default -1 is handed unchanged to the context builder's setLogLevel when GameSdkClient
     * creates the context.
     */
    public int getLogLevel() {
        return -1;
    }

    /**
     * Receives events that GameSdkClient's monitor provider forwards; the default discards them.
     */
    public void sendAppMonitorEvent(String metricsName, String dimensionsData) {
        // empty implement
    }
}
