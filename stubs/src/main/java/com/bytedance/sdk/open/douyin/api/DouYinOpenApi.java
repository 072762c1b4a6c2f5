// Stand-in for the Douyin OpenSDK's DouYinOpenApi: hands shares to Douyin and reads its replies.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

/**
 * Douyin answers by starting the caller's entry activity with the extras "errorCode" (0 success,
 * -2 cancel), "errorMsg", "subErrorCode" and "type" ("contact" for a contact share).
 */
public class DouYinOpenApi {
    private static final String TAG = "DouYinOpenApi";
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private final Activity mActivity;
    private final String mClientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        mActivity = activity;
        mClientKey = clientKey;
    }

    public boolean share(Share.Request request) {
        Log.i(TAG, "share " + request.mMediaContent + ", shareToType:" + request.shareToType + ", state:" + request.mState);
        return startDouYin("share", request.mMediaContent);
    }

    /** The Douyin this stand-in plays is recent enough to share to contacts. */
    public boolean isAppSupportShareToContacts() {
        return true;
    }

    public boolean shareToContacts(ShareToContact.Request request) {
        Log.i(TAG, "shareToContacts " + request.mMediaContent);
        return startDouYin("contact", request.mMediaContent);
    }

    private boolean startDouYin(String type, MediaContent content) {
        mActivity.startActivity(new Intent("com.bytedance.sdk.open.SHARE").setPackage(DOUYIN_PACKAGE)
                .putExtra("clientKey", mClientKey).putExtra("type", type)
                .putExtra("content", String.valueOf(content)));
        // Always true here, whereas the Douyin OpenSDK returns false when a request fails its
        // checks; this startActivity instead throws ActivityNotFoundException when Douyin is not
        // installed.
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra("errorCode")) {
            handler.onErrorIntent(intent);
            return false;
        }
        BaseResp resp = "contact".equals(intent.getStringExtra("type")) ? new ShareToContact.Response() : new Share.Response();
        resp.errorCode = intent.getIntExtra("errorCode", 0);
        resp.errorMsg = intent.getStringExtra("errorMsg");
        resp.subErrorCode = intent.getIntExtra("subErrorCode", 0);
        Log.i(TAG, "handleIntent " + resp.getClass().getName() + ", errorCode:" + resp.errorCode);
        handler.onResp(resp);
        return true;
    }
}
