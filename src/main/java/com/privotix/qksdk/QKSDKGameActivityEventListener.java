/*
 * Passes activity results from the game activity's event hooks to the QuickSDK singleton, logging
 * any Throwable instead of letting it propagate. All other hooks of the interface are left empty.
 */
package com.privotix.qksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privotix.unityplugin.GameActivityEventListenerInterface;
import com.quicksdk.Sdk;

public class QKSDKGameActivityEventListener implements GameActivityEventListenerInterface {
    private static final String TAG = "QuickSDK";

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onActivityResult error" + t.toString());
        }
    }



    /**
     * This hook and those below forward nothing to Sdk. In this document, the create, start,
     * restart, resume, pause, stop and destroy calls reach Sdk through QKSDKActivityLifecycle
     * instead.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onSplashPlayFinished(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
