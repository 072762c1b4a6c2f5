/*
 * Receives share requests from Unity as JSON, turns them into a Weibo multi-message and reports
 * the outcome back to a named Unity game object. The constructor reads the app key, redirect URL
 * and scope from string resources, registers the SDK, and hooks activity results so that a
 * returning share is handed to the SDK along with the current mShareCallback. fromUnity dispatches
 * to shareToWB, which builds text, image, webpage, multi-image, video and super-group parts,
 * shrinking images to byte limits and exposing files through a FileProvider. Each share replaces
 * mShareCallback, so results reach only the latest request's UnityCallback.
 */
package com.welteren.share.wb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.privotix.unityplugin.UnityBridge;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Weibo share plugin backend. CN variant.
 */
public class WBShare {

    private static final String TAG = "ShareCN-WBShare";

    /**
     * Whether to print debug log.
     */
    public static boolean LOG_ENABLED = true;

    /**
     * Used as the context for resource lookups, SDK registration, FileProvider Uris and Uri
     * grants.
     */
    private final Activity activity;
    /**
     * Set once in initSdk; the activity-result hook checks it for null before use.
     */
    private IWBAPI mWBAPI;
    /**
     * Replaced by every shareToWB that reaches the SDK and read by the activity-result hook; while
     * it is null, activity results are ignored.
     */
    private WbShareCallback mShareCallback;

    /**
     * Used when the wb_redirect_url resource is missing or empty.
     */
    private static final String DEFAULT_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * Byte limits for the JPEG image data and the webpage thumb data.
     */
    private static final int IMAGE_DATA_LIMIT = 194560;
    /**
     * Files up to this size are passed to the webpage thumb as raw bytes; larger ones are
     * re-encoded by compressImage with a 200 px edge.
     */
    private static final int THUMB_DATA_LIMIT = 32768;
    /**
     * Power-of-two sampling can leave the decoded edge well below this; e.g. a 3000 px edge
     * samples by 4 to about 750 px.
     */
    private static final int IMAGE_MAX_EDGE = 1280;

    /**
     * Weibo client packages that get read access to shared file Uris.
     */
    private static final String[] WEIBO_PACKAGES = {"com.sina.weibo", "com.sina.weibog3"};

    /**
     * The SDK is set up before the result hook; if registration fails, shares still go out but no
     * result ever reaches Unity.
     */
    public WBShare(Activity activity) {
        this.activity = activity;
        initSdk();
        ActivityEventRegistrar.register(activity, new ActivityEventRegistrar.OnActivityResult() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                logD("onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);

                if (mWBAPI == null) {
                    return;
                }
                if (mShareCallback == null) {
                    return;
                }
                // Only results the SDK recognises as share results go to doResultIntent, which
                // reports through mShareCallback.
                if (mWBAPI.isShareResult(requestCode, resultCode, data)) {
                    mWBAPI.doResultIntent(data, mShareCallback);
                }
            }
        });
    }

    /**
     * Missing resources give an empty app key and scope; registration still runs and its outcome
     * only appears in the debug log.
     */
    private void initSdk() {
        String appKey = ShareConfig.get(activity, "wb_app_key", "");
        String redirectUrl = ShareConfig.get(activity, "wb_redirect_url", DEFAULT_REDIRECT_URL);
        String scope = ShareConfig.get(activity, "wb_scope", "");
        logD("initSdk appKey:" + appKey + ", redirectUrl:" + redirectUrl);
        AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, scope);
        mWBAPI = WBAPIFactory.createWBAPI(activity);
        mWBAPI.registerApp(activity, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                logD("initSdk onInitSuccess");
            }

            @Override
            public void onInitFailure(Exception e) {
                logD("initSdk onInitFailure:" + e.getMessage());
            }
        });
    }

    /**
     * Unity calling interface
     */
    public String fromUnity(String message) {
        // Expects JSON with method, jsonData, callbackGameObjectName and onCallbackResult; only
        // shareToWB is handled, and other methods or a missing jsonData produce no callback. Parse
        // errors are logged, and null is returned in every case.
        try {
            JSONObject inJson = new JSONObject(message);
            final String method = inJson.getString("method");
            final JSONObject jsonData = inJson.optJSONObject("jsonData");
            final String callbackGameObjectName = inJson.optString("callbackGameObjectName");
            final String onCallbackResult = inJson.optString("onCallbackResult");
            logD("fromUnity method:" + method + ", data:" + jsonData);

            // The request's method name is kept so each reply can echo it.
            final UnityCallback callback = new UnityCallback(callbackGameObjectName, onCallbackResult, method);
            switch (method) {
                case "shareToWB":
                    if (jsonData != null) {
                        shareToWB(jsonData, callback);
                    }
                    break;
            }
        } catch (Throwable t) {
            Log.w(TAG, "fromUnity error: " + t);
        }
        return null;
    }

    /**
     * message structure:
     * <p/>
     * {
     * "text": "",
     * "imagePath": "",
     * "imagePaths": [],
     * "webpage": {},
     * "videoPath": "",
     * "superGroup": {},
     * "clientOnly": false,
     * }
     */
    private void shareToWB(JSONObject message, final UnityCallback callback) {
        // Each present field adds its own part independently, so one message may carry text,
        // image, webpage, images and video together; a part that cannot be built is left out
        // rather than failing the whole share.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        String text = message.optString("text", null);
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            weiboMessage.textObject = textObject;
        }

        String imagePath = message.optString("imagePath", null);
        boolean hasImagePath = !TextUtils.isEmpty(imagePath);
        if (hasImagePath) {
            // Returns null when the file is missing, not decodable, or still over the byte limit
            // after shrinking, which drops the image part.
            byte[] imageData = compressImage(imagePath, IMAGE_MAX_EDGE, IMAGE_DATA_LIMIT);
            if (imageData != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.imageData = imageData;
                weiboMessage.imageObject = imageObject;
            } else {
                logD("shareToWB image dropped, cannot read/compress: " + imagePath);
            }
        }

        JSONObject webpage = message.optJSONObject("webpage");
        if (webpage != null) {
            WebpageObject webpageObject = new WebpageObject();
            // A fresh random identify is used for every webpage share; absent title, description,
            // actionUrl or defaultText become empty strings.
            webpageObject.identify = UUID.randomUUID().toString();
            webpageObject.title = webpage.optString("title");
            webpageObject.description = webpage.optString("description");
            webpageObject.actionUrl = webpage.optString("actionUrl");
            webpageObject.defaultText = webpage.optString("defaultText");
            // The webpage part is attached even when the thumb is missing or unreadable, just
            // without thumbData.
            byte[] thumbData = readThumbData(webpage.optString("thumbPath", null));
            if (thumbData != null) {
                webpageObject.thumbData = thumbData;
            }
            weiboMessage.mediaObject = webpageObject;
        }

        JSONArray imagePaths = message.optJSONArray("imagePaths");
        if (imagePaths != null && imagePaths.length() > 0) {
            ArrayList<Uri> imageList = new ArrayList<>();
            for (int i = 0; i < imagePaths.length(); i++) {
                // Paths whose file is missing or that the FileProvider cannot map are skipped; if
                // none remain, no multi-image part is set.
                Uri fileUri = fileToUri(imagePaths.optString(i));
                if (fileUri != null) {
                    imageList.add(fileUri);
                }
            }
            if (!imageList.isEmpty()) {
                MultiImageObject multiImageObject = new MultiImageObject();
                multiImageObject.imageList = imageList;
                weiboMessage.multiImageObject = multiImageObject;
            }
        }

        String videoPath = message.optString("videoPath", null);
        if (!TextUtils.isEmpty(videoPath)) {
            Uri fileUri = fileToUri(videoPath);
            if (fileUri != null) {
                VideoSourceObject videoSourceObject = new VideoSourceObject();
                videoSourceObject.videoPath = fileUri;
                weiboMessage.videoSourceObject = videoSourceObject;
            }
        }

        JSONObject superGroupJson = message.optJSONObject("superGroup");
        if (superGroupJson != null) {
            SuperGroupObject superGroupObject = new SuperGroupObject();
            superGroupObject.sgName = superGroupJson.optString("sgName");
            superGroupObject.secName = superGroupJson.optString("secName");
            superGroupObject.sgExtParam = superGroupJson.optString("sgExtParam");
            weiboMessage.superGroupObject = superGroupObject;
        }

        boolean clientOnly = message.optBoolean("clientOnly", false);

        logD("shareToWB clientOnly:" + clientOnly + ", message:" + weiboMessage);

        // superGroup is not part of this check, so a request carrying only a super group is
        // rejected as empty.
        if (weiboMessage.textObject == null
                && weiboMessage.imageObject == null
                && weiboMessage.mediaObject == null
                && weiboMessage.multiImageObject == null
                && weiboMessage.videoSourceObject == null) {
            // The reason names the image path only when one was given; it reports nothing about
            // other fields.
            String abortReason = hasImagePath
                    ? "image unreadable or not an image: " + imagePath
                    : "empty share content";
            logD("shareToWB abort, " + abortReason);
            callback.onFailed(toJson("onError", abortReason));
            return;
        }

        // Installed just before shareMessage so the activity-result hook reports this request's
        // outcome; a later share overwrites it.
        mShareCallback = new WbShareCallback() {
            @Override
            public void onComplete() {
                logD("shareToWB onComplete");
                callback.onSucceeded(toJson("onComplete", null));
            }

            @Override
            public void onError(UiError uiError) {
                logD("shareToWB onError code:" + uiError.errorCode + ", msg:" + uiError.errorMessage
                        + ", detail:" + uiError.errorDetail);
                callback.onFailed(toJson("onError", "code:" + uiError.errorCode
                        + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail));
            }

            @Override
            public void onCancel() {
                logD("shareToWB onCancel");
                callback.onFailed(toJson("onCancel", null));
            }
        };

        mWBAPI.shareMessage(activity, weiboMessage, clientOnly);
    }

    /**
     * Convert a local file path to a Uri.
     * On API >= 24 the Uri comes from the wbsdk FileProvider and is granted to the Weibo clients.
     */
    private Uri fileToUri(String filePath) {
        // Empty or nonexistent paths give null. From API 24 the Uri is a content Uri under
        // packageName + ".wbsdk.fileprovider"; getUriForFile throws IllegalArgumentException for
        // files outside the provider's configured paths, which becomes null here. Older versions
        // use a plain file Uri with no grant.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            logD("fileToUri file not exists:" + filePath);
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = activity.getPackageName() + ".wbsdk.fileprovider";
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(activity, authority, file);
            } catch (IllegalArgumentException e) {
                logD("fileToUri not shareable by wbsdk fileprovider:" + filePath
                        + ", " + e.getMessage());
                return null;
            }
            grantToWeibo(uri);
            return uri;
        } else {
            return Uri.fromFile(file);
        }
    }

    private void grantToWeibo(Uri uri) {
        // Each package is granted separately so a failure for one is logged and the other is still
        // tried.
        for (String pkg : WEIBO_PACKAGES) {
            try {
                activity.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Throwable t) {
                logD("grantUriPermission " + pkg + " failed:" + t.getMessage());
            }
        }
    }

    /**
     * Decode the image file, down-sample to fit maxEdge and produce a JPEG byte[]
     * under byteLimit bytes. Returns null if the file is missing or not a decodable image.
     */
    private byte[] compressImage(String path, int maxEdge, int byteLimit) {
        File file = new File(path);
        if (!file.exists()) {
            logD("compressImage file not exists:" + path);
            return null;
        }

        // A bounds-only decode reads dimensions without allocating pixels; a zero or negative size
        // means the file is not a decodable image.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            logD("compressImage decode bounds failed:" + path);
            return null;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        // Doubles inSampleSize until the longest edge divided by it is at most maxEdge; e.g.
        // 4000x3000 with maxEdge 1280 tries 4000, 2000, then 1000, giving sample 4 and about
        // 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight)
                / decode.inSampleSize > maxEdge) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            logD("compressImage decode failed:" + path);
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            byte[] data = compressTo(bitmap, quality, out);
            // Lowers JPEG quality in steps of 15 from 90 (90, 75, 60, 45, 30), stopping once under
            // byteLimit or at 30.
            while (data.length > byteLimit && quality > 30) {
                quality -= 15;
                data = compressTo(bitmap, quality, out);
            }
            // Then halves the bitmap at the last quality while still over the limit and the
            // longest edge exceeds 200 px; e.g. 1000x750 becomes 500x375, 250x187, then 125x93 and
            // stops.
            while (data.length > byteLimit
                    && Math.max(bitmap.getWidth(), bitmap.getHeight()) > 200) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, bitmap.getWidth() / 2),
                        Math.max(1, bitmap.getHeight() / 2), true);
                if (scaled == null) {
                    break;
                }
                // createScaledBitmap can return the same instance when the size does not change;
                // recycling is skipped then so the bitmap still in use is not freed.
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
                data = compressTo(bitmap, quality, out);
            }
            logD("compressImage " + bounds.outWidth + "x" + bounds.outHeight
                    + " -> " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", quality:" + quality + ", " + data.length + "b"
                    + " (limit " + byteLimit + "b)");
            if (data.length > byteLimit) {
                logD("compressImage still over limit, give up:" + path);
                return null;
            }
            return data;
        } finally {
            // Recycles whichever bitmap is current, including a scaled one, on every exit path.
            bitmap.recycle();
        }
    }

    private static byte[] compressTo(Bitmap bitmap, int quality, ByteArrayOutputStream out) {
        // One stream is reused across attempts; reset drops the previous attempt so each array
        // holds only this quality's JPEG.
        out.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private byte[] readThumbData(String path) {
        // Small files are passed through byte for byte without checking that they are images;
        // larger ones are re-encoded to a 200 px edge and THUMB_DATA_LIMIT bytes, giving null if
        // that fails.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        if (file.length() > THUMB_DATA_LIMIT) {
            logD("readThumbData too large(" + file.length() + "b), compressing:" + path);
            return compressImage(path, 200, THUMB_DATA_LIMIT);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            logD("readThumbData error:" + e.getMessage());
            return null;
        }
    }

    private String toJson(String method, String reason) {
        Map<String, Object> result = new HashMap<>();
        result.put("method", method);
        // The reason is omitted when null, as for onComplete and onCancel, so the payload then
        // holds only the method.
        if (reason != null) {
            result.put("result", reason);
        }
        return UnityBridge.toJson(result);
    }

    private void logD(String log) {
        // Only debug output is gated; the warnings in fromUnity call Log.w directly.
        if (LOG_ENABLED) {
            Log.d(TAG, " :" + log);
        }
    }

    /**
     * Sends share results back to the Unity game object, if one was given.
     */
    private static final class UnityCallback {
        /**
         * gameObjectName and callbackMethod address the Unity receiver; method echoes the
         * request's method name in each reply.
         */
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

        private void send(String result, String data) {
            // Without both a game object name and a callback method the result is dropped. The
            // message has the shape method plus result {result: success or failed, data}, where
            // data is the string from toJson, so Unity receives JSON text nested inside JSON.
            if (TextUtils.isEmpty(gameObjectName) || TextUtils.isEmpty(callbackMethod)) {
                return;
            }
            Map<String, Object> response = new HashMap<>();
            response.put("result", result);
            if (data != null) {
                response.put("data", data);
            }
            Map<String, Object> callback = new HashMap<>();
            callback.put("method", method);
            callback.put("result", response);
            UnityBridge.sendMessage(gameObjectName, callbackMethod, callback);
        }
    }
}
