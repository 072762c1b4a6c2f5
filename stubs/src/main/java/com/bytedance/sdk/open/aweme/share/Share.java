// Stand-in for the Douyin OpenSDK's Share: a share to Douyin and its response.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public int shareToType;
        public String mState;
    }

    public static class Response extends BaseResp {
    }
}
