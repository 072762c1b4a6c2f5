/*
 * Both sendMessage forms end in UnityPlayer.UnitySendMessage, and the Map form first serializes
 * with fastjson. A call with an empty game object or method is logged and dropped, and anything
 * the Unity call throws is caught and logged, so callers never see an exception.
 */
package com.privotix.unityplugin;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Sends messages to Unity game objects. Maps are sent as JSON text: nested maps become objects,
 * strings stay strings and numbers stay numbers.
 */
public class UnityBridge {
    private static final String TAG = "UnityBridge";

    public static void sendMessage(String gameObject, String method, String message) {
        if (TextUtils.isEmpty(gameObject) || TextUtils.isEmpty(method)) {
            Log.w(TAG, "sendMessage, empty gameObject or method: " + gameObject + ", " + method);
            return;
        }
        try {
            // Catches Throwable rather than Exception, so errors from the native call, such as
            // linkage errors, are also logged instead of crashing the caller.
            UnityPlayer.UnitySendMessage(gameObject, method, message);
        } catch (Throwable e) {
            Log.e(TAG, "sendMessage, Throwable: " + e.toString());
        }
    }

    public static void sendMessage(String gameObject, String method, Map<String, ?> message) {
        sendMessage(gameObject, method, toJson(message));
    }

    public static String toJson(Map<String, ?> map) {
        // Example: a map with a=1 and b={c="x"} becomes {"a":1,"b":{"c":"x"}}.
        return JSON.toJSONString(map);
    }
}
