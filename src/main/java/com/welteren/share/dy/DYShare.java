/*
 * Shares local images or videos from Unity to the target app, either as a post or, for a single
 * image, to contacts. fromUnity parses the call, and toShareUris turns file paths into
 * FileProvider content URIs and grants the target packages read access. A share request is then
 * sent. The request's UnityCallback waits in the static sShareCallback until DYEntryActivity gets
 * the response and calls dispatchShareResp. That method clears the callback and reports success,
 * cancel or error to Unity. The constructor must run first so the SDK config and mDouYinApi exist.
 */
package com.welteren.share.dy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.adapter.image.picasso.PicassoOpenImageServiceImpl;
import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.util.OpenShareUtils;
import com.privotix.unityplugin.UnityBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抖音开放平台分享。
 *
 * <ol>
 * <li>配置 client_key：通过资源 {@code R.string.dy_client_key} 传入</li>
 * <li>本地文件通过 authority 为 {@code 包名 + .dyShareFileProvider} 的 FileProvider 暴露。</li>
 * <li>调用 {@link DouYinOpenApi#share} 请求分享，结果异步回调至 {@link DYEntryActivity}。</li>
 * <li>抖音内消息分享（IM）：调用 {@link DouYinOpenApi#shareToContacts} 发起。</li>
 * </ol>
 */
public class DYShare {

    private static final String TAG = "ShareCN-DYShare";

    /** FileProvider authorities: 与应用 packageName 拼接，后缀为该名称 */
    private static final String FILE_PROVIDER_SUFFIX = ".dyShareFileProvider";

    /** 抖音相关 App 包名，用于 grantUriPermission 降级方案 */
    private static final String[] DOUYIN_PACKAGES = {
            "com.ss.android.ugc.aweme",
            "com.ss.android.ugc.aweme.lite",
            "com.ss.android.ugc.live"
    };

    /**
     * Public and mutable. When false, logD drops all debug output, including the client key the
     * constructor logs.
     */
    public static boolean LOG_ENABLED = true;

    /**
     * Used only for its application context: SDK config, FileProvider authority and permission
     * grants.
     */
    private final Activity activity;
    private final String mClientKey;
    /**
     * May be null if the factory returns null. Both share paths check for that and fail through
     * the callback.
     */
    private DouYinOpenApi mDouYinApi;

    /** 当前进行中的抖音分享请求回调，由 {@link DYEntryActivity} 的 {@code onResp} 触发 */
    static UnityCallback sShareCallback;

    public DYShare(Activity activity) {
        this.activity = activity;
        // Read from the string resource dy_client_key. It is empty when the resource is absent,
        // and initSdk still runs with it.
        this.mClientKey = ShareConfig.get(activity, "dy_client_key", "");
        // Runs before DouYinOpenApiFactory.create, so the config is in place when the API object
        // is built.
        initSdk();
        this.mDouYinApi = DouYinOpenApiFactory.create(activity);
        logD("DYShare init, clientKey:" + mClientKey + ", api:" + mDouYinApi);
    }

    /**
     * 初始化抖音 OpenSDK。网络使用 OkHttp，图片使用 Picasso。
     */
    private void initSdk() {
        DouYinOpenApiFactory.initConfig(new DouYinOpenSDKConfig.Builder()
                .context(activity.getApplicationContext())
                .clientKey(mClientKey)
                .networkService(new OpenNetworkOkHttpServiceImpl())
                .imageService(new PicassoOpenImageServiceImpl())
                .autoStartTracker(true)
                .build());
    }

    // region Unity entry

    public String fromUnity(String json) {
        try {
            // Always returns null; results reach Unity only as UnityCallback messages. Invalid
            // JSON or a missing method key throws before any callback exists, so that case is only
            // logged.
            JSONObject jObject = new JSONObject(json);
            String method = jObject.getString("method");
            JSONObject args = jObject.optJSONObject("jsonData");

            // optString yields an empty string when a key is missing. UnityCallback.send then
            // silently drops every message for this call.
            String gameObjectName = jObject.optString("callbackGameObjectName");
            String onCallbackResult = jObject.optString("onCallbackResult");

            UnityCallback unityCb = new UnityCallback(gameObjectName, onCallbackResult, method);

            logD("fromUnity method:" + method + ", data:" + args);
            switch (method) {
                case "shareToDouYin":
                    // A known method with no jsonData object does nothing and sends no callback.
                    if (args != null) {
                        shareToDouYin(args, unityCb);
                    }
                    break;
                case "shareToDouYinIM":
                    if (args != null) {
                        shareToDouYinIM(args, unityCb);
                    }
                    break;
                default:
                    logD("fromUnity unknown method:" + method);
                    // Unknown methods, unlike a missing jsonData, do get a failure callback.
                    unityCb.onFailed(toJson("onError", "unknown method: " + method));
                    break;
            }
        } catch (Throwable e) {
            Log.w(TAG, "fromUnity error: " + e);
        }
        return null;
    }

    /**
     * 分享图片或视频到抖音。
     *
     * <p>参数：{@code paths} 本地文件路径数组，{@code mediaType} 为 {@code "image"} 或 {@code "video"}，
     * {@code shareToType} 为抖音分发类型（默认 {@code 0}），{@code state} 可选。
     */
    private void shareToDouYin(JSONObject args, UnityCallback unityCb) throws JSONException {
        // Any mediaType other than "video", including a typo, is shared as images.
        String mediaType = args.optString("mediaType", "image");
        ArrayList<String> rawPaths = optStringArrayList(args, "paths");
        if (rawPaths == null || rawPaths.isEmpty()) {
            logD("shareToDouYin -- error: empty paths");
            unityCb.onFailed(toJson("onError", "empty share paths"));
            return;
        }

        // A null result means toShareUris has already sent the failure callback.
        ArrayList<String> uris = toShareUris(rawPaths, unityCb);
        if (uris == null) {
            return;
        }

        MediaContent content = new MediaContent();
        if ("video".equals(mediaType)) {
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = uris;
            content.mMediaObject = videoObject;
        } else {
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = uris;
            content.mMediaObject = imageObject;
        }

        Share.Request request = new Share.Request();
        request.mMediaContent = content;
        // shareToType defaults to 0. state is set only when non-empty; optString with a null
        // default returns null for a missing key.
        request.shareToType = args.optInt("shareToType", 0);
        String state = args.optString("state", null);
        if (!TextUtils.isEmpty(state)) {
            request.mState = state;
        }

        // Stored before share() because the response comes back through DYEntryActivity. A
        // callback still pending from an earlier request is overwritten, so only the latest caller
        // is answered.
        sShareCallback = unityCb;
        // A null mDouYinApi short-circuits ok to false, so share() is never called. The stored
        // callback is then cleared and the failure is reported directly.
        boolean ok = mDouYinApi != null && mDouYinApi.share(request);
        logD("shareToDouYin mediaType:" + mediaType + ", uris:" + uris + ", shareToType:" + request.shareToType + ", ok:" + ok);
        if (!ok) {
            sShareCallback = null;
            unityCb.onFailed(toJson("onError", "share request not sent, api:" + mDouYinApi));
        }
    }

    /**
     * 将第一张图片分享至抖音 IM（消息分享）。需先 {@link DouYinOpenApi#isAppSupportShareToContacts()} 校验。
     */
    private void shareToDouYinIM(JSONObject args, UnityCallback unityCb) throws JSONException {
        String mediaType = args.optString("mediaType", "image");
        ArrayList<String> rawPaths = optStringArrayList(args, "paths");
        if (rawPaths == null || rawPaths.isEmpty()) {
            unityCb.onFailed(toJson("onError", "empty share paths"));
            return;
        }
        if (!"image".equals(mediaType)) {
            unityCb.onFailed(toJson("onError", "Douyin contact share only supports image"));
            return;
        }

        // Only the first path is used; for example, paths [a, b] share only a. If that first entry
        // is empty, toShareUris fails with no valid share path.
        ArrayList<String> shareRawPaths = new ArrayList<>();
        shareRawPaths.add(rawPaths.get(0));
        ArrayList<String> uris = toShareUris(shareRawPaths, unityCb);
        if (uris == null) {
            return;
        }

        ShareToContact.Request request = new ShareToContact.Request();
        ImageObject imageObject = new ImageObject();
        imageObject.mImagePaths = uris;
        MediaContent content = new MediaContent();
        content.mMediaObject = imageObject;
        request.mMediaContent = content;

        // These checks run before the callback is stored. A failure here is reported directly and
        // leaves any pending sShareCallback untouched.
        if (mDouYinApi == null) {
            unityCb.onFailed(toJson("onError", "DouYinApi not initialized"));
            return;
        }
        if (!mDouYinApi.isAppSupportShareToContacts()) {
            unityCb.onFailed(toJson("onError", "Douyin does not support share to contacts"));
            return;
        }

        sShareCallback = unityCb;
        boolean ok = mDouYinApi.shareToContacts(request);
        if (!ok) {
            sShareCallback = null;
            unityCb.onFailed(toJson("onError", "shareToContacts request not sent"));
        } else {
            Log.d(TAG, "shareToDouYinContact sent successfully");
        }
    }

    // endregion

    // region share callback dispatch

    /**
     * 由 {@link DYEntryActivity#onResp} 调用，把抖音回调转发给 Unity。
     */
    public static void dispatchShareResp(BaseResp resp) {
        // Read and cleared before the null check, so one response answers at most one request. A
        // response with no request pending is only logged.
        UnityCallback cb = sShareCallback;
        sShareCallback = null;
        if (cb == null) {
            logD("dispatchShareResp no pending callback");
            return;
        }
        // Cancel is tested before success and reported as a failure with method onCancel. Every
        // other unsuccessful response is reported with its error code, message and sub code.
        if (resp.isCancel()) {
            logD("shareToDouYin onCancel");
            cb.onFailed(toJson("onCancel", null));
        } else if (resp.isSuccess()) {
            logD("shareToDouYin onComplete");
            cb.onSucceeded(toJson("onComplete", null));
        } else {
            logD("shareToDouYin onError code:" + resp.errorCode + ", msg:" + resp.errorMsg + ", subCode:" + resp.subErrorCode);
            cb.onFailed(toJson("onError", "code:" + resp.errorCode + ", msg:" + resp.errorMsg + ", subCode:" + resp.subErrorCode));
        }
    }

    // endregion

    // region helpers

    /**
     * 将 Unity 传入的文件路径或 {@code content://} URI 规范化为抖音 SDK 可接收的路径列表。
     * <ul>
     * <li>原始文件路径：API 24+ 通过 FileProvider 暴露，低版本直接使用文件路径；</li>
     * <li>所有 content uri 均通过 {@link #grantToDouYin} 授予抖音包读权限。</li>
     * </ul>
     */
    private ArrayList<String> toShareUris(ArrayList<String> rawPaths, UnityCallback unityCb) {
        // The authority is the package name plus the suffix; for example, com.example.game gives
        // com.example.game.dyShareFileProvider. getUriForFile throws IllegalArgumentException when
        // no configured path for this authority covers the file, and that is reported as a
        // failure.
        Context appContext = activity.getApplicationContext();
        String authority = appContext.getPackageName() + FILE_PROVIDER_SUFFIX;
        ArrayList<String> out = new ArrayList<>();
        for (String raw : rawPaths) {
            // Empty entries are skipped rather than failing. The method fails only at the end, if
            // every entry was empty.
            if (TextUtils.isEmpty(raw)) {
                continue;
            }
            if (raw.startsWith("content://")) {
                grantToDouYin(appContext, Uri.parse(raw));
                out.add(raw);
                continue;
            }
            File f = new File(raw);
            // One missing file aborts the whole list, so no partial share is ever sent.
            if (!f.exists()) {
                unityCb.onFailed(toJson("onError", "file not exist: " + raw));
                return null;
            }
            // Below API 24 the raw file path is handed to the SDK as is, with no grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Android 7.0 以下直接使用文件路径
                out.add(raw);
                continue;
            }
            Uri contentUri;
            try {
                contentUri = FileProvider.getUriForFile(appContext, authority, f);
            } catch (IllegalArgumentException e) {
                unityCb.onFailed(toJson("onError", "file not shareable by FileProvider(" + authority + "): " + raw + ", " + e.getMessage()));
                return null;
            }
            grantToDouYin(appContext, contentUri);
            out.add(contentUri.toString());
        }
        if (out.isEmpty()) {
            unityCb.onFailed(toJson("onError", "no valid share path"));
            return null;
        }
        return out;
    }

    /**
     * 授予抖音包对应 content uri 的读权限。
     * <p>优先使用 {@link OpenShareUtils#grantUriPermissionToDouYin(Context, Uri)}，
     * 调用失败时降级为对各抖音包调用 {@link Context#grantUriPermission(String, Uri, int)}。
     */
    private static void grantToDouYin(Context context, Uri uri) {
        // Any Throwable from the SDK helper, such as a missing method, triggers the fallback. The
        // fallback grants read access to each listed package in turn, logging each failed grant
        // and continuing.
        try {
            OpenShareUtils.grantUriPermissionToDouYin(context, uri);
            return;
        } catch (Throwable e) {
            logD("grantUriPermissionToDouYin unavailable, fallback:" + e);
        }
        for (String pkg : DOUYIN_PACKAGES) {
            try {
                context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Throwable e) {
                logD("grantUriPermission " + pkg + " failed:" + e.getMessage());
            }
        }
    }

    private ArrayList<String> optStringArrayList(JSONObject args, String key) throws JSONException {
        // Returns null when the key is missing or not an array, and callers treat that like an
        // empty list. Elements are read with getString, so non-string values are coerced to
        // strings.
        JSONArray arr = args.optJSONArray(key);
        if (arr == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }

    /**
     * Builds the inner payload with keys method and result, omitting result when null. For
     * example, toJson("onCancel", null) yields only the method key.
     */
    static String toJson(String method, String result) {
        Map<String, Object> data = new HashMap<>();
        data.put("method", method);
        if (result != null) {
            data.put("result", result);
        }
        return UnityBridge.toJson(data);
    }

    static void logD(String msg) {
        if (LOG_ENABLED) {
            Log.d(TAG, " :" + msg);
        }
    }

    static final class UnityCallback {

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

        void onFailed(String msg) {
            send("failed", msg);
        }

        private void send(String result, String data) {
            // Without a target object or method name the message is dropped silently, so such
            // calls never hear back.
            if (TextUtils.isEmpty(gameObjectName) || TextUtils.isEmpty(callbackMethod)) {
                return;
            }
            // The message nests a JSON string from toJson as data. method is the Unity-side call
            // name, and result holds success or failed plus that optional data.
            Map<String, Object> resultData = new HashMap<>();
            resultData.put("result", result);
            if (data != null) {
                resultData.put("data", data);
            }
            Map<String, Object> callbackData = new HashMap<>();
            callbackData.put("method", method);
            callbackData.put("result", resultData);
            UnityBridge.sendMessage(gameObjectName, callbackMethod, callbackData);
        }
    }

    // endregion
}
