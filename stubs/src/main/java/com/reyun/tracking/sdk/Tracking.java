// Stand-in for Reyun's Tracking SDK (attribution): logs each call with its values.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.reyun.tracking.utils.OnOaidGetCompleteListener;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class Tracking {
    private static final String TAG = "Tracking";
    private static OnOaidGetCompleteListener oaidListener;
    private static String deviceId;

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void preInit(Context context, String appKey) {
        Log.i(TAG, "preInit " + appKey + " context=" + context.getClass().getSimpleName());
    }

    public static void initWithKeyAndChannelId(Context context, InitParameters p) {
        // the SDK's own id for this install
        deviceId = UUID.randomUUID().toString();
        Log.i(TAG, "initWithKeyAndChannelId appKey=" + p.appKey + " channelId=" + p.channelId + " cyid=" + p.cyid
                + " startupParams=" + p.startupParams + " installParams=" + p.installParams + " antiCheat=" + p.antiCheat);
    }

    public static void setOnOaidGetCompleteListener(OnOaidGetCompleteListener listener) {
        Log.i(TAG, "setOnOaidGetCompleteListener");
        oaidListener = listener;
    }

    /** Answers the listener with an id made from the device's ANDROID_ID. */
    public static void getOaid(Context context) {
        String androidId = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        String oaid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        Log.i(TAG, "getOaid -> " + oaid);
        if (oaidListener != null) {
            oaidListener.onComplete(oaid);
        }
    }

    public static void setRegisterWithAccountID(String accountId, Map<String, Object> extras) {
        Log.i(TAG, "setRegisterWithAccountID " + accountId + " " + extras);
    }

    public static void setLoginSuccessBusiness(String accountId, String serverId, Map<String, Object> extras) {
        Log.i(TAG, "setLoginSuccessBusiness " + accountId + " " + serverId + " " + extras);
    }

    public static void setEvent(String eventName, Map<String, Object> extras) {
        // Only logged here; the real Tracking SDK reports events to its servers.
        Log.i(TAG, "setEvent " + eventName + " " + extras);
    }

    public static void exitSdk() {
        Log.i(TAG, "exitSdk");
    }

    public static String getDeviceId() {
        Log.i(TAG, "getDeviceId -> " + deviceId);
        return deviceId;
    }
}
