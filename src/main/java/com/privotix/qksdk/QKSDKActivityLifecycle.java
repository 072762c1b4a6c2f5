/*
 * Forwards Android activity lifecycle events to the QuickSDK singleton, but only for
 * MobaGameUnityActivity instances. A stop flag turns the next start into onRestart followed by
 * onStart. onDestroy is forwarded only when the activity is really finishing. Each SDK call is
 * wrapped so that a Throwable is logged rather than escaping into lifecycle dispatch.
 */
package com.privotix.qksdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.privotix.unityplugin.ActivityLifecycleAdapter;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.quicksdk.Sdk;

public class QKSDKActivityLifecycle extends ActivityLifecycleAdapter {
    private static final String TAG = "QuickSDK";

    /**
     * Set by a stop and cleared by create, by the next start and by destroy. One flag is shared by
     * every game activity this instance sees.
     */
    private boolean mStopped = false;

    private static boolean isGameActivity(Activity activity) {
        return activity instanceof MobaGameUnityActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!isGameActivity(activity)) return;
        // A fresh create starts without restart state, so its first start calls only onStart.
        mStopped = false;
        try {
            Log.d(TAG, "quicksdk.onCreate ");
            Sdk.getInstance().onCreate(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onCreate error" + t.toString());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isGameActivity(activity)) return;
        // For example, create, start, resume, pause and stop set the flag; bringing the activity
        // back then calls onRestart and then onStart.
        if (mStopped) {
            mStopped = false;
            try {
                Log.d(TAG, "quicksdk.onRestart ");
                Sdk.getInstance().onRestart(activity);
            } catch (Throwable t) {
                Log.e(TAG, "quicksdk.onRestart error" + t.toString());
            }
        }
        try {
            Log.d(TAG, "quicksdk.onStart ");
            Sdk.getInstance().onStart(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onStart error" + t.toString());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isGameActivity(activity)) return;
        try {
            Log.d(TAG, "quicksdk.onResume ");
            Sdk.getInstance().onResume(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onResume error" + t.toString());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isGameActivity(activity)) return;
        try {
            Log.d(TAG, "quicksdk.onPause ");
            Sdk.getInstance().onPause(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onPause error" + t.toString());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!isGameActivity(activity)) return;
        mStopped = true;
        try {
            Log.d(TAG, "quicksdk.onStop ");
            Sdk.getInstance().onStop(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onStop error" + t.toString());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!isGameActivity(activity)) return;
        mStopped = false;
        // isFinishing is false when the system destroys the activity to recreate it, as on a
        // configuration change, so the SDK's onDestroy is skipped in that case.
        if (!activity.isFinishing()) {
            Log.d(TAG, "quicksdk.onDestroy skipped, not finishing");
            return;
        }
        try {
            Log.d(TAG, "quicksdk.onDestroy ");
            Sdk.getInstance().onDestroy(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onDestroy error" + t.toString());
        }
    }
}
