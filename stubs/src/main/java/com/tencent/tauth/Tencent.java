// Stand-in for the Tencent QQ Open SDK's Tencent: hands a share to QQ and reads QQ's activity result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Each share starts QQ for a result with the request's Bundle; QQ answers with an activity result
 * (RESULT_OK with extras, "ret" 0 on success) that onActivityResultData hands to the listener.
 */
public class Tencent {
    private static final String TAG = "Tencent";

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_SHARE_TO_QQ = 7001;
    public static final int REQUEST_SHARE_TO_QZONE = 7002;
    public static final int REQUEST_PUBLISH_TO_QZONE = 7003;

    private static boolean sPermissionGranted;

    private final String mAppId;
    private final String mAuthorities;

    private Tencent(String appId, String authorities) {
        mAppId = appId;
        mAuthorities = authorities;
    }

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    /**
     * The context argument is unused in this stub, while the QQ Open SDK's createInstance uses it
     * to set up the instance.
     */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        Log.i(TAG, "createInstance appId:" + appId + ", authorities:" + authorities + ", permissionGranted:" + sPermissionGranted);
        return new Tencent(appId, authorities);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, "shareToQQ", REQUEST_SHARE_TO_QQ, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, "shareToQzone", REQUEST_SHARE_TO_QZONE, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, "publishToQzone", REQUEST_PUBLISH_TO_QZONE, params, listener);
    }

    private void startQQ(Activity activity, String action, int requestCode, Bundle params, IUiListener listener) {
        Log.i(TAG, action + " appId:" + mAppId + ", params:" + params);
        // QQ app ids are numbers; QQ refuses any other id.
        if (mAppId == null || !mAppId.matches("\\d+")) {
            listener.onError(new UiError(-1, "invalid appid", mAppId));
            return;
        }
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE)
                .putExtra("appid", mAppId).putExtra("authorities", mAuthorities).putExtras(params);
        activity.startActivityForResult(intent, requestCode);
        Log.i(TAG, action + " started QQ for result, requestCode:" + requestCode);
    }

    /** Hands QQ's activity result to the listener; false when the result is not QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode < REQUEST_SHARE_TO_QQ || requestCode > REQUEST_PUBLISH_TO_QZONE) {
            return false;
        }
        Log.i(TAG, "onActivityResultData requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        int ret = extras.getInt("ret", 0);
        if (ret != 0) {
            listener.onError(new UiError(ret, extras.getString("msg"), extras.getString("detail")));
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                response.put(key, extras.get(key));
            }
        } catch (Exception e) {
            Log.w(TAG, "onActivityResultData extras:" + e);
        }
        listener.onComplete(response);
        return true;
    }
}
