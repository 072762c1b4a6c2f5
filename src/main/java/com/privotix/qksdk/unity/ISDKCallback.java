package com.privotix.qksdk.unity;

/**
 * Unity SDK 事件回调接口
 */
public interface ISDKCallback {
    /**
     * SDK 事件回调
     *
     * @param method  事件名称
     * @param message 回调消息
     */
    void onResult(String method, String message);
}
