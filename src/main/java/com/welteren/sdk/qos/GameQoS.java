/*
 * Bridges Unity JSON calls to a network-quality service. fromUnity reads a method key and either
 * initialises the game SDK once through a GameSdkAbsAdapter, reports whether the service is
 * enabled, or starts or stops a request. Start and stop results are posted back to Unity later
 * through UnityAPI. The static isInitialed flag is shared by every instance, so the first init
 * call wins for the whole process. Start, stop and the enabled check are forwarded unchanged to
 * the MelveRenMnaService singleton.
 */
package com.welteren.sdk.qos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bytedance.gsdk.frameworks.baselib.network.http.cronet.mna.IMnaService;
import com.welteren.common.api.IUnityAPI;
import com.welteren.common.api.UnityAPI;

import java.util.List;

import org.chromium.gsdk.engine.GameSdkClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GameQoS implements IUnityAPI {

    private Context baseActivity;
    /**
     * Static, so it covers all GameQoS instances. It is set before tryInitGameSdk runs, so any
     * later init returns at once, whatever credentials it carries.
     */
    private static boolean isInitialed;

    public GameQoS(Activity activity) {
        this.baseActivity = activity;
    }

    public boolean isEnabled() {
        return com.bytedance.gsdk.melveren.mna.MelveRenMnaService.getInstance().isEnabled();
    }

    public static void init(Context context, final String deviceId, final String appId, final String secret) {
        if (isInitialed) {
            return;
        }
        isInitialed = true;
        // The anonymous adapter captures the three final parameters and returns them whenever the
        // SDK asks for the device id, app id or secret.
        org.chromium.gsdk.engine.GameSdkAbsAdapter adapter = new org.chromium.gsdk.engine.GameSdkAbsAdapter(context) {
            @Override
            public String getDeviceId() {
                return deviceId;
            }

            @Override
            public String getAppId() {
                return appId;
            }

            @Override
            public String getSecret() {
                return secret;
            }
        };
        GameSdkClient.tryInitGameSdk(adapter);
    }

    public void start(int appType, String channel, List<String> ips, long duration,
                       int timeout, String requestId, IMnaService.ICallback callback) {
        com.bytedance.gsdk.melveren.mna.MelveRenMnaService.getInstance().start(appType, channel, ips, duration, timeout, requestId, callback);
    }

    public void stop(String requestId, IMnaService.ICallback callback) {
        com.bytedance.gsdk.melveren.mna.MelveRenMnaService.getInstance().stop(requestId, callback);
    }

    @Override
    public String fromUnity(JSONObject data) throws JSONException {
        // Returns "1" or "0" only for method "i". Every other path returns null, including "a",
        // unknown methods and any exception. Results of "s" and "t" arrive later through the
        // callbacks.
        try {
            String method = data.getString("method");
            JSONObject jsonData = data.optJSONObject("jsonData");
            // Both callback names are required. A missing key throws here, before any switch case
            // runs, so nothing is called and null is returned.
            String callbackGameObjectName = data.getString("callbackGameObjectName");
            String onCallbackResult = data.getString("onCallbackResult");
            switch (method) {
                case "a":
                    // jsonData comes from optJSONObject and may be null. In that case this
                    // getString throws, and the catch below only logs it.
                    String deviceId = jsonData.getString("d");
                    String appId = jsonData.getString("a");
                    String secret = jsonData.getString("s");
                    init(baseActivity, deviceId, appId, secret);
                    break;
                case "i":
                    if (this.isEnabled()) {
                        return "1";
                    } else {
                        return "0";
                    }
                case "s":
                    // Key "i" holds a JSON array encoded as a string and parsed with fastjson. For
                    // example, the string ["x","y"] becomes a two-element List<String>.
                    this.start(jsonData.getInt("a"), jsonData.getString("c"), JSON.parseArray(jsonData.getString("i"), String.class),
                            jsonData.getLong("d"), jsonData.getInt("t"), jsonData.getString("l"),
                            (isSuccess, resultDataOrMsg) -> {
                                // The lambda captures method and both callback names, so the
                                // asynchronous result reaches the same Unity object tagged with
                                // method "s".
                                if (isSuccess) {
                                    UnityAPI.callbackOnSuccess(callbackGameObjectName, onCallbackResult, method, resultDataOrMsg);
                                } else {
                                    UnityAPI.callbackOnFail(callbackGameObjectName, onCallbackResult, method, resultDataOrMsg);
                                }
                            });
                    break;
                case "t":
                    // The request id is optional. Without key "c", stop is called with an empty
                    // string.
                    String requestId = jsonData.has("c") ? jsonData.getString("c") : "";
                    this.stop(requestId, (isSuccess, resultDataOrMsg) -> {
                        if (isSuccess) {
                            UnityAPI.callbackOnSuccess(callbackGameObjectName, onCallbackResult, method, resultDataOrMsg);
                        } else {
                            UnityAPI.callbackOnFail(callbackGameObjectName, onCallbackResult, method, resultDataOrMsg);
                        }
                    });
                    break;
            }
        } catch (Throwable e) {
            // Catching Throwable keeps any parse or service error from propagating back into the
            // Unity bridge. The failure is only logged and null is returned.
            Log.e("GameQoS", "fromUnity, Throwable: " + e.toString());
        }
        return null;
    }
}
