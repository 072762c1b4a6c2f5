// Stand-in for the Douyin OpenSDK's OkHttp network adapter: sharing makes no request of its own.
package com.bytedance.sdk.open.aweme.adapter.okhttp;

public class OpenNetworkOkHttpServiceImpl {
}
