// Stand-in for the Douyin OpenSDK's BaseReq: a request from another app.
package com.bytedance.sdk.open.aweme.common.model;

public class BaseReq {
}
