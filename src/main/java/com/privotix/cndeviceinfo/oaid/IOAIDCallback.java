package com.privotix.cndeviceinfo.oaid;

/**
 * OAID 获取异步回调接口。
 * onSuccess / onFail 可能在任意线程触发，调用方需自行切换线程。
 */
public interface IOAIDCallback {
    /**
     * oaid is non-empty in every implementation shown. Callers may still trim it.
     */
    void onSuccess(String oaid);
    /**
     * e may have a null message.
     */
    void onFail(Exception e);
}
