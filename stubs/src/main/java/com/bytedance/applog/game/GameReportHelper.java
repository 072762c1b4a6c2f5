// Stand-in for ByteDance AppLog's game events: logs each event with its values.
package com.bytedance.applog.game;

import android.util.Log;

/**
 * Only logs each event, while AppLog's GameReportHelper sends each one to AppLog as an event
 * carrying these values.
 */
public class GameReportHelper {
    private static final String TAG = "AppLogStub";

    public static void onEventLogin(String method, boolean isSuccess) {
        Log.d(TAG, "onEventLogin " + method + " " + isSuccess);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(TAG, "onEventRegister " + method + " " + isSuccess);
    }

    public static void onEventCheckOut(String contentType, String contentName, String contentId, int contentNumber,
                                       boolean isVirtualCurrency, String virtualCurrency, String currency,
                                       boolean isSuccess, int currencyAmount) {
        Log.d(TAG, "onEventCheckOut " + contentType + "," + contentName + "," + contentId + "," + contentNumber + ","
                + isVirtualCurrency + "," + virtualCurrency + "," + currency + "," + isSuccess + "," + currencyAmount);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.d(TAG, "onEventPurchase " + contentType + "," + contentName + "," + contentId + "," + contentNumber + ","
                + paymentChannel + "," + currency + "," + isSuccess + "," + currencyAmount);
    }

    public static void onEventUpdateLevel(int level) {
        Log.d(TAG, "onEventUpdateLevel " + level);
    }
}
