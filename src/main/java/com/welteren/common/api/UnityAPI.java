package com.welteren.common.api;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privotix.unityplugin.UnityBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridge between Unity requests and Unity-side callbacks; every reply goes out through
 * UnityBridge.sendMessage.
 */
public class UnityAPI {
    private static final String TAG = UnityAPI.class.getSimpleName();

    /**
     * 安全调用IUnityAPI
     *
     * @param api        api 接口
     * @param jsonString 请求参数
     * @return 接口响应
     */
    public static String safeCall(IUnityAPI api, String jsonString) {
        // Stays null when the JSON fails to parse or the handler throws, so callers must accept a
        // null reply.
        String result = null;
        try {
            result = api.fromUnity(new JSONObject(jsonString));
        } catch (Throwable e) {
            Log.e(TAG, "safeCall: ", e);
        }
        return result;
    }

    /**
     * 构造标准回调接口
     *
     * @param callback     回调 unity gameObject
     * @param callFunction 回调方法
     * @param api          api 方法
     * @return 标准回调接口
     */
    public static IResultListener<Object, Object> createCallbackJSON(final String callback,
                                                                     final String callFunction,
                                                                     final String api) {
        return new IResultListener<Object, Object>() {
            @Override
            public void onSucceeded(Object data) {
                // Data is serialized to a JSON string here, so Unity receives it as text nested
                // inside the result map.
                callbackOnSuccess(callback, callFunction, api, JSON.toJSONString(data));
            }

            @Override
            public void onFailed(Object data) {
                callbackOnFail(callback, callFunction, api, JSON.toJSONString(data));
            }
        };
    }

    /**
     * 构造标准回调接口
     *
     * @param callback     回调 unity gameObject
     * @param callFunction 回调方法
     * @param api          api 方法
     * @return 标准回调接口
     */
    public static IResultListener<String, String> createCallback(final String callback,
                                                                 final String callFunction,
                                                                 final String api) {
        return new IResultListener<String, String>() {
            @Override
            public void onSucceeded(String data) {
                // Data is forwarded as given; callers supply text that is already serialized.
                callbackOnSuccess(callback, callFunction, api, data);
            }

            @Override
            public void onFailed(String data) {
                callbackOnFail(callback, callFunction, api, data);
            }
        };
    }

    /**
     * 回调成功
     *
     * @param callback     回调 unity gameObject
     * @param callFunction 回调方法
     * @param api          api 方法
     * @param data         回调数据
     */
    public static void callbackOnSuccess(String callback, String callFunction, String api, String data) {
        // "success" and "failed" are the only states Unity receives from this class.
        doCallback(callback, callFunction, api, "success", data);
    }

    /**
     * 回调失败
     *
     * @param callback     回调 unity gameObject
     * @param callFunction 回调方法
     * @param api          api 方法
     * @param data         回调数据
     */
    public static void callbackOnFail(String callback, String callFunction, String api, String data) {
        doCallback(callback, callFunction, api, "failed", data);
    }

    /**
     * 回调失败
     *
     * @param callback     回调 unity gameObject
     * @param callFunction 回调方法
     * @param api          api 方法
     * @param msg          错误信息
     * @param code         错误码
     */
    public static void callbackOnFail(String callback, String callFunction, String api, String msg, int code) {
        // The code is stored as a string, e.g. code 404 is sent as "code":"404", not as a number.
        Map<String, String> error = new HashMap<>();
        error.put("code", String.valueOf(code));
        error.put("msg", msg);
        callbackOnFail(callback, callFunction, api, UnityBridge.toJson(error));
    }

    /**
     * Message shape: {"method": api, "result": {"result": "success" or "failed", "data": data}};
     * data stays a string, not parsed JSON.
     */
    private static void doCallback(String callback, String callFunction, String api, String state, String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", api);
        Map<String, String> result = new HashMap<>();
        result.put("result", state);
        result.put("data", data);
        params.put("result", result);
        UnityBridge.sendMessage(callback, callFunction, params);
    }
}
