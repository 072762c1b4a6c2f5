package com.welteren.common.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementations get the parsed request; UnityAPI.safeCall logs and absorbs anything they throw.
 */
public interface IUnityAPI {

    /**
     * 来自 Unity 的 API 调用
     *
     * @param data 请求参数
     * @return 响应数据
     */
    String fromUnity(JSONObject data) throws JSONException;
}
