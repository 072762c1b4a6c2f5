// Stand-in for QuickSDK's Sdk: init, exit and the privacy prompt answer through the notifiers; lifecycle calls are logged.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class Sdk {
    private static final String TAG = QuickSDK.TAG;
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        Log.d(TAG, "Sdk.init " + productCode + " " + productKey);
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            QuickSDK.getInstance().initNotifier.onFailed("-1", "product code or key missing");
        } else {
            QuickSDK.getInstance().initNotifier.onSuccess();
        }
    }

    /** The stand-in shows no prompt: the player's consent is taken as given. */
    public void showPrivace(Activity activity, BaseCallBack cb) {
        Log.d(TAG, "Sdk.showPrivace");
        cb.onSuccess();
    }

    public void exit(Activity activity) {
        Log.d(TAG, "Sdk.exit");
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    /**
     * Lifecycle calls are only logged here; the real SDK passes them on to the channel.
     */
    public void onCreate(Activity activity) { Log.d(TAG, "Sdk.onCreate " + activity); }
    public void onRestart(Activity activity) { Log.d(TAG, "Sdk.onRestart " + activity); }
    public void onStart(Activity activity) { Log.d(TAG, "Sdk.onStart " + activity); }
    public void onResume(Activity activity) { Log.d(TAG, "Sdk.onResume " + activity); }
    public void onPause(Activity activity) { Log.d(TAG, "Sdk.onPause " + activity); }
    public void onStop(Activity activity) { Log.d(TAG, "Sdk.onStop " + activity); }
    public void onDestroy(Activity activity) { Log.d(TAG, "Sdk.onDestroy " + activity); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Sdk.onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
