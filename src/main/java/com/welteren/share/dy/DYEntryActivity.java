package com.welteren.share.dy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * 抖音分享回调接收 Activity。
 *
 * <p>使用 {@link DouYinOpenApiFactory#create(android.content.Context)} 处理传入的 intent。
 */
public class DYEntryActivity extends Activity implements IApiEventHandler {

    /**
     * If the factory gives no API, nothing can handle the intent, so the activity closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(this);
        if (douYinOpenApi != null) {
            douYinOpenApi.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 不处理第三方应用请求
    }

    /**
     * The activity always finishes here. Share and contact-share (IM) responses are forwarded; any
     * other response type is dropped, and the pending share callback stays set.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // 只转发分享回应（含私信分享）
        if (baseResp instanceof Share.Response || baseResp instanceof ShareToContact.Response) {
            DYShare.dispatchShareResp(baseResp);
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // 错误的 intent 直接结束
        finish();
    }
}
