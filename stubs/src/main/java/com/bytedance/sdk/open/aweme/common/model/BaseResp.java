// Stand-in for the Douyin OpenSDK's BaseResp: Douyin's answer to a request (0 success, -2 cancel).
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = -2;

    public int errorCode;
    public String errorMsg;
    public int subErrorCode;

    public boolean isSuccess() {
        return errorCode == ERR_OK;
    }

    public boolean isCancel() {
        return errorCode == ERR_CANCEL;
    }
}
