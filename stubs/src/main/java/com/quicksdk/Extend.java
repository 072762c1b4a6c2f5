// Stand-in for QuickSDK's Extend: device id, channel types from the meta-data, and function 105 (real name).
package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

public class Extend {
    private static final String TAG = QuickSDK.TAG;
    private static final int REAL_NAME = 105;
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    /** A random id made on first use and kept in the app's preferences. */
    public String getDeviceID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("quicksdk_stub", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public boolean isFunctionSupported(int function) {
        // Only function 105 counts as supported here, whereas in the real SDK support depends on
        // the channel.
        return function == REAL_NAME;
    }

    public String callFunction(Activity activity, int function) {
        Log.d(TAG, "Extend.callFunction " + function);
        JSONObject realName = function == REAL_NAME ? realName() : null;
        return realName == null ? "" : realName.toString();
    }

    public void callFunctionWithParams(Activity activity, int function, Object... params) {
        Log.d(TAG, "Extend.callFunctionWithParams " + function + " " + Arrays.toString(params));
    }

    /** Function 105 answers the signed-in player's real-name record; without one it fails. */
    public void callFunctionWithParamsCallBack(Activity activity, int function, BaseCallBack cb) {
        Log.d(TAG, "Extend.callFunctionWithParamsCallBack " + function);
        JSONObject realName = function == REAL_NAME ? realName() : null;
        if (realName != null) {
            cb.onSuccess(realName);
        } else {
            cb.onFailed(function == REAL_NAME ? "not logged in" : "unsupported function " + function);
        }
    }

    public int getChannelType() {
        return AppConfig.getInstance().getChannelType();
    }

    public int getParentChannelType() {
        String value = AppConfig.getInstance().getConfigValue("quicksdk_parent_channel_type");
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** The stand-in channel registers every guest as an adult with a verified real name. */
    private static JSONObject realName() {
        UserInfo user = User.getInstance().getUserInfo();
        if (user == null) {
            return null;
        }
        try {
            return new JSONObject().put("uid", user.getUID()).put("age", 18).put("realName", true)
                    .put("resumeGame", true).put("other", "");
        } catch (Exception e) {
            return null;
        }
    }
}
