// Stand-in for OPPO OCS HyperBoost's client (the device's game service): connects, logs each call, delivers notifications.
package com.oplus.ocs.hyperboost;

import android.util.Log;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

public class HyperBoostUnitClient {
    private static final String TAG = "HyperBoostUnitClient";
    /** Set to an error message to play a device whose service refuses the connection. */
    public static String connectionError;
    private static HyperBoostCallback notifier;
    private boolean registered;

    public HyperBoostUnitClient addOnConnectionSucceedListener(OnConnectionSucceedListener listener) {
        if (connectionError == null) {
            Log.i(TAG, "connected");
            listener.onConnectionSucceed();
        }
        return this;
    }

    public HyperBoostUnitClient addOnConnectionFailedListener(OnConnectionFailedListener listener) {
        if (connectionError != null) {
            Log.i(TAG, "connection failed: " + connectionError);
            listener.onConnectionFailed(new ConnectionResult(connectionError));
        }
        return this;
    }

    /** The device's part: sends a notification (e.g. a temperature) to the registered notifier. */
    public static void deliverNotification(String param) {
        Log.i(TAG, "deliverNotification " + param + (notifier == null ? ": no notifier" : ""));
        if (notifier != null) {
            notifier.onNotify(param);
        }
    }

    public void registerClient() {
        Log.i(TAG, "registerClient");
        registered = true;
    }

    public void registerNotifier(HyperBoostCallback callback) {
        Log.i(TAG, "registerNotifier");
        notifier = callback;
    }

    public int getVersion() {
        return 1;
    }

    /**
     * Every game call here only logs and returns whether registerClient has run, while the OCS
     * client hands these calls to the device's HyperBoost service.
     */
    private boolean action(String call) {
        Log.i(TAG, call + " on " + Thread.currentThread().getName() + (registered ? "" : ": client not registered"));
        return registered;
    }

    public boolean specificAction(String action) {
        return action("specificAction " + action);
    }

    public boolean gameBootCompleted() {
        return action("gameBootCompleted");
    }

    public boolean gameSceneStart() {
        return action("gameSceneStart");
    }

    public boolean gameSceneEnd() {
        return action("gameSceneEnd");
    }

    public boolean gameActionLoading(int val, int params) {
        return action("gameActionLoading " + val + " " + params);
    }

    public boolean gameActionBurst(int val, int params) {
        return action("gameActionBurst " + val + " " + params);
    }

    public boolean gameActionDdr(int val, int params) {
        return action("gameActionDdr " + val + " " + params);
    }

    public boolean gameActionGpu(int val, int params) {
        return action("gameActionGpu " + val + " " + params);
    }

    public boolean gameActionEnd() {
        return action("gameActionEnd");
    }

    public boolean gameActionBind(int val, boolean params) {
        return action("gameActionBind " + val + " " + params);
    }
}
