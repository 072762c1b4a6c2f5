/*
 * Turns Unity JSON requests into QQ SDK share calls. The constructor creates the Tencent instance
 * and registers an activity-result forwarder. fromUnity parses a request and routes it to one of
 * three builders. Each builder maps JSON fields into a Bundle, stores a new IUiListener in
 * mShareListener and starts the SDK call. The SDK result returns through the forwarded
 * onActivityResult into Tencent.onActivityResultData, using whichever listener was stored last.
 * That listener then reports success or failure to the named Unity object through UnityCallback.
 */
package com.welteren.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.UnityBridge;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ (Tencent) share manager: sharing to QQ, sharing to Qzone and publishing to Qzone.
 *
 * <ul>
 *   <li>The SDK callback {@link IUiListener} is set while the share API is invoked;
 *       its result is delivered through the Activity's onActivityResult, which is
 *       forwarded to Tencent.onActivityResultData.
 *   <li>The app id is read from the string resource "qq_app_id" if present.
 * </ul>
 */

public class QQShare {


    /**
     * Gates only logD output; the Log.w and Log.e calls are written regardless.
     */
    public static boolean LOG_ENABLED = true;

    private static final String TAG = "ShareCN-" + QQShare.class.getSimpleName();

    /**
     * Max size of a local image shared to QQ with the image type.
     */
    private static final long MAX_IMAGE_SIZE = 5 * 1024 * 1024;

    private final Tencent mTencent;
    private final Activity activity;

    /**
     * Replaced on every share call and read by the activity-result forwarder, so only the most
     * recently started share receives results. It is null until the first share.
     */
    private IUiListener mShareListener;

    public QQShare(Activity activity) {
        this.activity = activity;

        // Set before createInstance below.
        Tencent.setIsPermissionGranted(true);

        // ShareConfig returns the placeholder when the resource is missing or empty.
        String appId = ShareConfig.get(activity, "qq_app_id", "YOUR_QQ_APP_ID");
        // The file provider authority is the host application's "<pkg>.qqShareFileProvider".
        String authorities = activity.getPackageName() + ".qqShareFileProvider";
        mTencent = Tencent.createInstance(appId, activity.getApplicationContext(), authorities);
        logD("QQShare init, appId:" + appId + ", authorities:" + authorities + ", tencent:" + mTencent);

        // Forward the activity results to Tencent.onActivityResultData so that the current
        // IUiListener receives the share result.
        ActivityEventRegistrar.register(activity, new ActivityEventRegistrar.OnActivityResult() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                logD("onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
                // mShareListener is read when each result arrives, not captured at registration,
                // so it reflects the latest share.
                Tencent.onActivityResultData(requestCode, resultCode, data, mShareListener);
            }
        });
    }

    /**
     * Sent from Unity:
     * {@code "{\"method\":\"...\", \"jsonData\":{...},
     * \"callbackGameObjectName\":\"...\", \"onCallbackResult\":\"...\"}"}
     */
    public String fromUnity(String data) {
        // Any error, including a missing "method" key (getString throws), is only logged. The
        // return value is always null.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String method = jsonObject.getString("method");
            JSONObject jsonData = jsonObject.optJSONObject("jsonData");
            String gameObjectName = jsonObject.optString("callbackGameObjectName");
            String onCallbackResult = jsonObject.optString("onCallbackResult");

            logD("fromUnity method:" + method + ", data:" + jsonData);

            // Absent callback names become empty strings from optString, which makes
            // UnityCallback.send a no-op.
            final UnityCallback unityCallback = new UnityCallback(gameObjectName, onCallbackResult, method);

            // An unknown method, or a missing jsonData, does nothing and sends no callback.
            switch (method) {
                case "shareToQQ":
                    if (jsonData != null) shareToQQ(jsonData, unityCallback);
                    break;
                case "shareToQzone":
                    if (jsonData != null) shareToQzone(jsonData, unityCallback);
                    break;
                case "publishToQzone":
                    if (jsonData != null) publishToQzone(jsonData, unityCallback);
                    break;
            }
        } catch (Throwable t) {
            Log.w(TAG, "fromUnity error: " + t);
        }
        return null;
    }

    /**
     * Unity side:
     * <pre class="prettyprint">
     *         Dictionary<string, object> data = new Dictionary<string, object>();
     *
     *         data["title"] = "title";
     *         data["summary"] = "summary";
     *         data["targetUrl"] = "https://share.example";
     *
     *         data["imageUrl"] = "https://qzonestyle.gtimg.cn/qzone/app/qzlink/torch/2/res/default_image.png";
     *         data["imageLocalUrl"] = androidSDCardPath;
     *         data["appName"] = "appName";
     *         data["site"] = "site";
     *         data["audioUrl"] = "http://stream20.qqmusic.qq.com/32464723.mp3";
     *         data["extInt"] = 0x02 | 0x20;
     *
     *         Dictionary<string, object> paramsDic = new Dictionary<string, object>();
     *
     *         paramsDic["method"] = "shareToQQ";
     *         paramsDic["jsonData"] = data;
     *         paramsDic["callbackGameObjectName"] = "Main Camera";
     *         paramsDic["onCallbackResult"] = "OnCallbackResult";
     *
     *         string json = MiniJSON.Json.Serialize(paramsDic);
     *         Debug.Log(json);
     * </pre>
     *
     * corresponding:
     * <pre class="prettyprint">
     * {
     *      "method": "shareToQQ",
     *      "jsonData": {
     *          "title": "title",
     *          "summary": "summary",
     *          "targetUrl": "https://share.example",
     *          "imageUrl": "https://qzonestyle.gtimg.cn/qzone/app/qzlink/torch/2/res/default_image.png",
     *          "imageLocalUrl": "/sdcard/test/unity_share_cn-head.png",
     *          "appName": "appName",
     *          "site": "site",
     *          "audioUrl": "http://stream20.qqmusic.qq.com/32464723.mp3",
     *          "extInt": 34
     *      },
     *      "callbackGameObjectName": "Main Camera",
     *      "onCallbackResult": "OnCallbackResult"
     * }
     * </pre>
     */
    private void shareToQQ(JSONObject jsonData, final UnityCallback unityCallback) {
        Bundle params = new Bundle();

        // req_type defaults to 1 when "type" is absent or not numeric.
        int type = jsonData.optInt("type", 1);
        params.putInt("req_type", type);

        putIfPresent(params, "title", jsonData, "title");
        putIfPresent(params, "summary", jsonData, "summary");
        putIfPresent(params, "targetUrl", jsonData, "targetUrl");
        putIfPresent(params, "imageUrl", jsonData, "imageUrl");
        putIfPresent(params, "imageLocalUrl", jsonData, "imageLocalUrl");
        putIfPresent(params, "appName", jsonData, "appName");
        putIfPresent(params, "site", jsonData, "site");
        putIfPresent(params, "audio_url", jsonData, "audioUrl");
        // has() is checked first because optInt would yield 0 for an absent key. For example,
        // "extInt": 34 becomes cflag 34.
        if (jsonData.has("extInt")) {
            params.putInt("cflag", jsonData.optInt("extInt"));
        }

        // The size limit applies only to type 5. File.length() returns 0 for a missing file, so a
        // missing path passes the check. The limit is inclusive: a file of exactly 5 * 1024 * 1024
        // = 5242880 bytes is rejected.
        if (type == 5) {
            String imageLocalUrl = params.getString("imageLocalUrl");
            if (!TextUtils.isEmpty(imageLocalUrl) && new File(imageLocalUrl).length() >= MAX_IMAGE_SIZE) {
                Log.e(TAG, "shareToQQ -- error: image too large");
                unityCallback.onFailed(toJson("onError", "image too large, must be < 5M"));
                return;
            }
        }

        logD("shareToQQ params:" + params);

        // The listener is stored before the SDK call so the forwarder finds it when the result
        // comes back.
        mShareListener = buildListener("shareToQQ", unityCallback);
        mTencent.shareToQQ(activity, params, mShareListener);
    }

    /**
     * Publishing to Qzone
     *
     * <pre class="prettyprint">
     * {
     *      "method": "publishToQzone",
     *      "jsonData": {
     *          "type": 3,
     *          "summary": "summary",
     *          "imageUrls": [
     *              "/sdcard/test/unity_share_cn-head.png"
     *          ],
     *          "appName": "appName",
     *          "videoPath": "video.mp4",
     *          "ext": { // Optional
     *              "scene": "...",
     *              "callback": "..."
     *          }
     *      },
     *      "callbackGameObjectName": "Main Camera",
     *      "onCallbackResult": "OnCallbackResult"
     * }
     * </pre>
     */
    private void publishToQzone(JSONObject jsonData, final UnityCallback unityCallback) throws JSONException {
        Bundle params = new Bundle();
        // Unlike the other two builders, the default req_type here is 3.
        int type = jsonData.optInt("type", 3);
        params.putInt("req_type", type);

        putIfPresent(params, "summary", jsonData, "summary");
        putIfPresent(params, "appName", jsonData, "appName");
        putIfPresent(params, "videoPath", jsonData, "videoPath");

        // Share multiple images to Qzone
        ArrayList<String> imageUrls = optStringArrayList(jsonData, "imageUrls");
        // An empty "imageUrls" array adds no image key.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            params.putStringArrayList("imageUrl", imageUrls);
        }

        // Qzone optional additional values
        JSONObject jsonExt = jsonData.optJSONObject("ext");
        // Whenever "ext" is an object, an extMap bundle is attached, even if neither scene nor
        // callback is set and the bundle stays empty.
        if (jsonExt != null) {
            Bundle params_ext = new Bundle();
            String extScene = jsonExt.optString("scene", null);
            if (!TextUtils.isEmpty(extScene)) {
                params_ext.putString("hulian_extra_scene", extScene);
            }
            String callback = jsonExt.optString("callback", null);
            if (!TextUtils.isEmpty(callback)) {
                params_ext.putString("hulian_call_back", callback);
            }
            params.putBundle("extMap", params_ext);
        }

        logD("publishToQzone params:" + params);

        mShareListener = buildListener("publishToQzone", unityCallback);
        mTencent.publishToQzone(activity, params, mShareListener);
    }

    /**
     * Share to Qzone
     *
     * <pre class="prettyprint">
     * {
     *      "method": "shareToQzone",
     *      "jsonData": {
     *          "title": "title",
     *          "summary": "summary",
     *          "targetUrl": "https://share.example",
     *          "imageUrls": [
     *              "https://qzonestyle.gtimg.cn/qzone/app/qzlink/torch/2/res/default_image.png",
     *              "/sdcard/test/unity_share_cn-head.png"
     *          ]
     *      },
     *      "callbackGameObjectName": "Main Camera",
     *      "onCallbackResult": "OnCallbackResult"
     * }
     * </pre>
     *
     * <ul>
     *     <li>"imageUrl" and "imageUrls": if "imageUrls" is present it takes precedence,
     *     otherwise "imageUrl" is used as a single image.</li>
     * </ul>
     */
    private void shareToQzone(JSONObject jsonData, final UnityCallback unityCallback) throws JSONException {
        Bundle params = new Bundle();
        int type = jsonData.optInt("type", 1);
        params.putInt("req_type", type);

        putIfPresent(params, "title", jsonData, "title");
        putIfPresent(params, "summary", jsonData, "summary");
        putIfPresent(params, "targetUrl", jsonData, "targetUrl");

        ArrayList<String> imageUrls = optStringArrayList(jsonData, "imageUrls");
        // The single "imageUrl" fallback applies only when "imageUrls" is absent or not an array.
        // An empty [] counts as present, so neither key produces an image.
        if (imageUrls == null) {
            String imageUrl = jsonData.optString("imageUrl", null);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
            }
        }
        if (imageUrls != null && !imageUrls.isEmpty()) {
            params.putStringArrayList("imageUrl", imageUrls);
        }

        logD("shareToQzone params:" + params);

        mShareListener = buildListener("shareToQzone", unityCallback);
        mTencent.shareToQzone(activity, params, mShareListener);
    }

    /**
     * onComplete reports success with the response as a string. onError and onCancel report
     * failure, with onCancel carrying no result field. onWarning is only logged and sends nothing
     * to Unity.
     */
    private IUiListener buildListener(final String tag, final UnityCallback unityCallback) {
        return new IUiListener() {
            @Override public void onComplete(Object response) {
                logD(tag + " onComplete:" + response);
                unityCallback.onSucceeded(toJson("onComplete", String.valueOf(response)));
            }

            @Override
            public void onError(UiError uiError) {
                logD(tag + " onError code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
                unityCallback.onFailed(toJson("onError", "code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail));
            }

            @Override
            public void onCancel() {
                logD(tag + " onCancel");
                unityCallback.onFailed(toJson("onCancel", null));
            }

            @Override
            public void onWarning(int code) {
                logD(tag + " onWarning:" + code);
            }
        };
    }

    /**
     * Absent keys and empty strings are skipped. optString converts non-string values, so a number
     * 5 is stored as "5".
     */
    private void putIfPresent(Bundle params, String key, JSONObject json, String jsonKey) {
        String value = json.optString(jsonKey, null);
        if (!TextUtils.isEmpty(value)) params.putString(key, value);
    }

    /**
     * Returns null when the key is absent or not an array, and an empty list for []. getString may
     * throw JSONException on an element it cannot return as a string.
     */
    private ArrayList<String> optStringArrayList(JSONObject json, String key) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) return null;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    /**
     * Produces {"method": ..., "result": ...} and leaves out "result" when it is null.
     */
    private String toJson(String method, String result) {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("method", method);
        if (result != null) jsonMap.put("result", result);
        return UnityBridge.toJson(jsonMap);
    }

    private void logD(String message) {
        if (LOG_ENABLED) Log.d(TAG, " :" + message);
    }

    /**
     * Carries the Unity target and callback names plus the originating request method. send builds
     * {"method":"shareToQQ","result":{"result":"success","data":"<toJson string>"}}, so data is a
     * JSON string nested inside the message. Nothing is sent if either name is empty.
     */
    private static final class UnityCallback {
        private final String gameObjectName;
        private final String callbackMethod;
        private final String method;

        UnityCallback(String gameObjectName, String callbackMethod, String method) {
            this.gameObjectName = gameObjectName;
            this.callbackMethod = callbackMethod;
            this.method = method;
        }

        void onSucceeded(String data) {
            send("success", data);
        }

        void onFailed(String data) {
            send("failed", data);
        }

        private void send(String status, String data) {
            if (TextUtils.isEmpty(gameObjectName) || TextUtils.isEmpty(callbackMethod)) return;
            Map<String, String> resultValues = new HashMap<>();
            resultValues.put("result", status);
            if (data != null) resultValues.put("data", data);
            Map<String, Object> message = new HashMap<>();
            message.put("method", method);
            message.put("result", resultValues);
            UnityBridge.sendMessage(gameObjectName, callbackMethod, message);
        }
    }
}
