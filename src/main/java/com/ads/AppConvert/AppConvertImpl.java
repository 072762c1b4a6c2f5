/*
 * Bridges JSON messages from the Unity side to the ByteDance conversion SDK. fromUnity reads the
 * "method" name and the optional "jsonData" object, then sends the call to init, SetRegister,
 * EventPurchase or SetEvent. The SDK calls in those four methods are wrapped so that any Throwable
 * is logged rather than thrown. Each method first asks PatchProxy with the shared
 * changeQuickRedirect field; a non-null answer stops the method before its own body runs. The
 * Activity given to the constructor is used only by the Init message.
 */
package com.ads.AppConvert;

import android.app.Activity;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.welteren.common.api.IUnityAPI;
import com.welteren.common.api.Utile;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConvertImpl implements IUnityAPI {
    /**
     * Shared by every PatchProxy call in this class; instance methods pass this and static methods
     * pass null with the static flag set to true.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "AppConvertImpl";
    private final Activity activity;

    public AppConvertImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String fromUnity(JSONObject msgObj) throws JSONException {
        // When a patch answers, its result is returned as the String and the message is not read
        // at all.
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{msgObj}, this, changeQuickRedirect, false, "80b82cadd576f410955dcdb2ae07d3fc");
        if (patchResult != null) {
            return (String) patchResult.result;
        }
        // getString throws JSONException when "method" is missing, and that exception leaves
        // fromUnity. A name that matches no case does nothing and returns null.
        String method = msgObj.getString("method");
        JSONObject jsonData = msgObj.optJSONObject("jsonData");
        String callbackGameObjectName = msgObj.optString("callbackGameObjectName");
        String onCallbackResult = msgObj.optString("onCallbackResult");
        String result = null;
        // result is never assigned in these cases, so every unpatched call returns null.
        switch (method) {
            case "Init": {
                Log.d(TAG, "Init");
                init(activity);
                break;
            }

            case "SetRegister": {
                Log.d(TAG, "SetRegister");
                // jsonData comes from optJSONObject, so a message without "jsonData" fails here
                // with a NullPointerException that escapes fromUnity rather than being logged.
                String accountId = jsonData.getString("accountId");
                Map<String, Object> extras = Utile.jsonToMap(jsonData.optJSONObject("extras"));
                AppConvertImpl.SetRegister(accountId, extras);
                break;
            }

            case "EventPurchase": {
                Log.d(TAG, "EventPurchase");
                String eventName = jsonData.getString("eventName");
                Map<String, Object> extras = Utile.jsonToMap(jsonData.optJSONObject("extras"));
                AppConvertImpl.EventPurchase(eventName, extras);
                break;
            }

            case "SetEvent": {
                Log.d(TAG, "SetEvent");
                String eventName = jsonData.getString("eventName");
                Map<String, Object> extras = Utile.jsonToMap(jsonData.optJSONObject("extras"));
                AppConvertImpl.SetEvent(eventName, extras);
                break;
            }


        }
        return result;
    }


    /**
     * Passes the application context together with the Activity itself to the SDK, with SDK
     * logging turned on.
     */
    public void init(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, "9217e7f7242825b487c6148ef4b34699") != null) {
            return;
        }
        try {
            BDConvertConfig config = new BDConvertConfig();
            config.setEnableLog(true);
            BDConvert.INSTANCE.init(activity.getApplicationContext(), config, activity);
        } catch (Throwable throwable) {
            Log.e(TAG, "init, Throwable: " + throwable.toString());
        }
    }

    /**
     * Only accountId reaches the SDK; extras is accepted for the shared message shape but is not
     * read here.
     */
    public static void SetRegister(String accountId, Map<String, Object> extras) {
        if (PatchProxy.proxy(new Object[]{accountId, extras}, null, changeQuickRedirect, true, "de3fd8fba5ea7e007727913df692d291") != null)
            return;
        try {
            Log.d(TAG, "SetRegister accountId:" + accountId);
            ConvertReportHelper.onEventRegister(accountId, true);
        } catch (Throwable throwable) {
            Log.e(TAG, "SetRegister, Throwable: " + throwable.toString());
        }

    }

    public static void EventPurchase(String eventName, Map<String, Object> extras) {
        if (PatchProxy.proxy(new Object[]{eventName, extras}, null, changeQuickRedirect, true, "e070182458e9abdbeef6033d13aa83f4") != null)
            return;
        try {
            Log.d(TAG, "EventPurchase eventName:" + eventName + " ,extras:" + extras.toString());
            // Without an explicit currency type, the content type is reported instead
            String productId = extras.containsKey("productId") ? (String) extras.get("productId") : "";
            String contentType = extras.containsKey("contentType") ? (String) extras.get("contentType") : "";
            String currencyType = extras.containsKey("currencyType") ? (String) extras.get("currencyType") : contentType;
            // currencyAmount may be any number type; a decimal amount is reported without its
            // fraction.
            Integer currencyAmount = extras.containsKey("currencyAmount") ? ((Number) extras.get("currencyAmount")).intValue() : Integer.valueOf(0);
            String paymentChannel = extras.containsKey("paymentChannel") ? (String) extras.get("paymentChannel") : "";
            boolean isSuccess = extras.containsKey("isSuccess") ? (boolean) extras.get("isSuccess") : false;
            // The quantity 1 and the "¥" symbol are fixed literals; the other arguments come from
            // extras or from the defaults above.
            ConvertReportHelper.onEventPurchase(currencyType, eventName, productId, 1, paymentChannel, "¥", isSuccess, currencyAmount);
        } catch (Throwable throwable) {
            Log.e(TAG, "EventPurchase, Throwable: " + throwable.toString());
        }
    }

    /**
     * Sends everything under the single event name "game_addiction", with the caller's eventName
     * as the only key. For example, eventName "level_up" with extras {level=3} sends
     * {"level_up":{"level":3}}.
     */
    public static void SetEvent(String eventName, Map<String, Object> extras) {
        if (PatchProxy.proxy(new Object[]{eventName, extras}, null, changeQuickRedirect, true, "ff266da8d66d06dd56b411f94b3d31e8") != null)
            return;
        JSONObject properties = new JSONObject();
        try {
            // wrapped, so the extras go out as a JSON object rather than the map's toString()
            properties.put(eventName, JSONObject.wrap(extras));
            ConvertReportHelper.onEventV3("game_addiction", properties);
        } catch (Throwable throwable) {
            Log.e(TAG, "setEvent, Throwable: " + throwable.toString());
        }
    }
}
