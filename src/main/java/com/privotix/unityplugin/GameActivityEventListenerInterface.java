/*
 * Mirrors the activity's callbacks, with the activity passed first so one listener can serve any
 * instance. onSplashPlayFinished has no matching activity callback, and MobaGameUnityActivity
 * never calls it.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Events of the game activity, passed on by MobaGameUnityActivity to each listener registered
 * through GameActivityEventListenerHelper.
 */
public interface GameActivityEventListenerInterface {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onSplashPlayFinished(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * data may be null, since the activity passes its own argument on unchanged.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
