// Stand-in for the Weibo SDK's WBAPIFactory: makes the API that starts Weibo for a share's result.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.ArrayList;

public class WBAPIFactory {
    /** The request code Weibo is started with; its activity result carries "errCode" (0 ok, 1 cancel), "errMsg", "errDetail". */
    public static final int REQUEST_SHARE = 7101;

    public static IWBAPI createWBAPI(Context context) {
        return new WBAPI();
    }

    private static class WBAPI implements IWBAPI {
        private static final String TAG = "WBAPI";
        private AuthInfo mAuthInfo;

        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
            Log.i(TAG, "registerApp appKey:" + authInfo.appKey + ", redirectUrl:" + authInfo.redirectUrl + ", scope:" + authInfo.scope);
            if (authInfo.appKey == null || authInfo.appKey.isEmpty()) {
                listener.onInitFailure(new IllegalArgumentException("empty app key"));
                return;
            }
            mAuthInfo = authInfo;
            listener.onInitSuccess();
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            Log.i(TAG, "shareMessage " + message + ", clientOnly:" + clientOnly);
            // Here clientOnly only rides along as an extra and Weibo's own app is always the
            // target; the real SDK can fall back to sharing on the web when clientOnly is false
            // and Weibo is missing.
            Intent intent = new Intent("com.sina.weibo.sdk.action.SHARE").setPackage("com.sina.weibo")
                    .putExtra("appKey", mAuthInfo != null ? mAuthInfo.appKey : null).putExtra("clientOnly", clientOnly);
            if (message.textObject != null) intent.putExtra("text", message.textObject.text);
            if (message.imageObject != null) intent.putExtra("imageData", message.imageObject.imageData);
            if (message.mediaObject != null) intent.putExtra("webpage", message.mediaObject.actionUrl);
            if (message.multiImageObject != null) intent.putParcelableArrayListExtra("images", new ArrayList<>(message.multiImageObject.imageList));
            if (message.videoSourceObject != null) intent.putExtra("video", message.videoSourceObject.videoPath);
            if (message.superGroupObject != null) intent.putExtra("superGroup", message.superGroupObject.sgName);
            activity.startActivityForResult(intent, REQUEST_SHARE);
            Log.i(TAG, "shareMessage started Weibo for result, requestCode:" + REQUEST_SHARE);
        }

        @Override
        public boolean isShareResult(int requestCode, int resultCode, Intent data) {
            return requestCode == REQUEST_SHARE;
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            int errCode = data != null ? data.getIntExtra("errCode", 1) : 1;
            Log.i(TAG, "doResultIntent errCode:" + errCode);
            if (errCode == 0) {
                callback.onComplete();
            } else if (errCode == 1) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(errCode, data.getStringExtra("errMsg"), data.getStringExtra("errDetail")));
            }
        }
    }
}
