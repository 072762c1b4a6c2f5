package com.welteren.common.api;

/**
 * @param <T> 响应数据类型
 * @param <E> 错误响应数据类型
 */
public interface IResultListener<T, E> {

    /**
     * 成功回调
     *
     * @param data 回调数据
     */
    void onSucceeded(T data);

    /**
     * 失败回调
     *
     * @param data 回调数据
     */
    void onFailed(E data);
}
