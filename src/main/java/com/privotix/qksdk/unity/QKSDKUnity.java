/*
 * Bridges a Unity game to a QKSDKImpl instance: each public method passes its arguments to the
 * method of the same name on the wrapped object and returns that result unchanged. Events travel
 * the other way. init registers a callback that packs each event name and message into JSON and
 * delivers it by reflection to UnityPlayer.UnitySendMessage, addressed to the game object given to
 * the constructor. init is the only place a callback is handed to the SDK, so no events reach
 * Unity before it runs.
 */
package com.privotix.qksdk.unity;

import android.app.Activity;
import android.util.Log;

import com.privotix.qksdk.QKSDKImpl;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Unity SDK 桥接类
 */
public class QKSDKUnity {
    private static final String TAG = "QKSDKUnity";

    private QKSDKImpl mQuickSDK;
    /**
     * Unity game object that receives every event from the callback built in createCallback; fixed
     * at construction.
     */
    private String mGameObject;

    public QKSDKUnity(Activity activity, String gameObject) {
        mQuickSDK = new QKSDKImpl(activity);
        mGameObject = gameObject;
    }

    /**
     * callbackMethodName is the Unity-side method that events are delivered to; the anonymous
     * callback captures it.
     */
    public void init(final String callbackMethodName) {
        mQuickSDK.init(createCallback(callbackMethodName));
    }

    public void login() {
        mQuickSDK.login();
    }

    public void logout() {
        mQuickSDK.logout();
    }

    public void exit() {
        mQuickSDK.exit();
    }

    public String getDeviceId() {
        return mQuickSDK.getDeviceId();
    }

    public String getUserId() {
        return mQuickSDK.getUserId();
    }

    public int getChannelType() {
        return mQuickSDK.getChannelType();
    }

    public String getParentChannelType() {
        return mQuickSDK.getParentChannelType();
    }

    public String getConfigValue(String jsonKey) {
        return mQuickSDK.getConfigValue(jsonKey);
    }

    public boolean isFunctionSupported(int function) {
        return mQuickSDK.isFunctionSupported(function);
    }

    public boolean isChannelHasExitDialog() {
        return mQuickSDK.isChannelHasExitDialog();
    }

    public String callFunction(int function) {
        return mQuickSDK.callFunction(function);
    }

    public void pay(String jsonInfo, String jsonExtendsData) {
        mQuickSDK.pay(jsonInfo, jsonExtendsData);
    }

    public void updateRole(String jsonInfo, boolean isCreate) {
        mQuickSDK.updateRole(jsonInfo, isCreate);
    }

    public void verifyRealName() {
        mQuickSDK.verifyRealName();
    }

    public String getChannelVersion() {
        return mQuickSDK.getChannelVersion();
    }

    public String getSDKVersion() {
        return mQuickSDK.getSDKVersion();
    }

    public String getExtendChannelType() {
        return mQuickSDK.getExtendChannelType();
    }

    public String getChannelName() {
        return mQuickSDK.getChannelName();
    }

    /**
     * Each event becomes a JSON string with keys msg and event. Any failure while building or
     * sending is caught and logged, so an exception never travels back into the code that raised
     * the event.
     */
    private ISDKCallback createCallback(final String callbackMethodName) {
        return new ISDKCallback() {
            @Override
            public void onResult(String method, String message) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msg", message);
                    json.put("event", method);
                    sendMessage(mGameObject, callbackMethodName, json.toString());
                } catch (Throwable e) {
                    Log.e(TAG, "QuickUnityLoginNotify, onCancel,Throwable: " + e.toString());
                }
            }
        };
    }

    /**
     * Does nothing when either the game object or the function name is null or empty. UnityPlayer
     * is looked up by name at runtime, so this class loads without the Unity player library
     * present; a missing class or method is only logged, and the message is lost.
     */
    public void sendMessage(String UnityGameObject, String UnityFunctionName, String message) {
        if (null != UnityGameObject && !UnityGameObject.isEmpty() && null != UnityFunctionName && !UnityFunctionName.isEmpty()) {
            try {
                Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                if (null != unityPlayer) {
                    Class<?>[] parameterTypes = new Class<?>[3];
                    parameterTypes[0] = String.class;
                    parameterTypes[1] = String.class;
                    parameterTypes[2] = String.class;
                    Method method = unityPlayer.getDeclaredMethod("UnitySendMessage", parameterTypes);
                    method.setAccessible(true);
                    // UnitySendMessage is static, so the receiver is null; the arguments go in the
                    // order object, method, payload.
                    method.invoke(null, UnityGameObject, UnityFunctionName, message);
                }
            } catch (Throwable e) {
                Log.e(TAG, "sendMessage, Throwable: " + e.toString());
            }
        }
    }
}
