/*
 * Passes every activity callback on to the registered listeners after the superclass has run it.
 * onCreate first registers the QKSDK lifecycle callbacks and the QKSDK listener, so that listener
 * is already in the list when the first event goes out. The extras of the launch intent are
 * written to a private file on each create and again for each new intent, each time replacing the
 * file's previous content.
 */
package com.privotix.unityplugin;

import android.content.Intent;
import android.os.Bundle;

import com.privotix.qksdk.QKSDKActivityLifecycle;
import com.privotix.qksdk.QKSDKGameActivityEventListener;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's main activity. Every listener registered through GameActivityEventListenerHelper
 * gets its lifecycle calls, activity results, new intents and permission results.
 */
public class MobaGameUnityActivity extends UnityPlayerActivity {
    /**
     * A CopyOnWriteArrayList lets a listener be added while the loops below iterate without a
     * ConcurrentModificationException; a listener added that way misses the event in progress.
     */
    private final List<GameActivityEventListenerInterface> mEventListeners = new CopyOnWriteArrayList<>();
    /**
     * One instance per activity, so onDestroy unregisters exactly the object that onCreate
     * registered.
     */
    private final QKSDKActivityLifecycle mQKSDKLifecycle = new QKSDKActivityLifecycle();

    /**
     * Package-private; other classes go through GameActivityEventListenerHelper.RegistListener.
     * Duplicates are not checked, so a listener added twice gets every event twice.
     */
    void addEventListener(GameActivityEventListenerInterface listener) {
        mEventListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // QuickSDK follows this activity's lifecycle and results; registered before super.onCreate so it sees the create.
        getApplication().registerActivityLifecycleCallbacks(mQKSDKLifecycle);
        // Added before the loop below, so this listener also receives onCreate.
        GameActivityEventListenerHelper.RegistListener(this, new QKSDKGameActivityEventListener(), GameActivityEventListenerHelper.CreateTargetListener(this));
        // Runs between registration and the listener loop, so listeners see onCreate only after
        // the superclass's own setup.
        super.onCreate(savedInstanceState);
        // Runs on every create, including recreation after a configuration change, where getIntent
        // still gives the original launch intent.
        saveLaunchExtras(getIntent());
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        // Every callback calls super first and the listeners after, so listeners see a state the
        // superclass has already updated.
        super.onStart();
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, which dispatches onActivityDestroyed, so the QKSDK
        // callbacks still receive that last event.
        getApplication().unregisterActivityLifecycleCallbacks(mQKSDKLifecycle);
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras replace the saved ones; getIntent still returns the launch
        // intent, as no setIntent is called here.
        saveLaunchExtras(intent);
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (GameActivityEventListenerInterface listener : mEventListeners) {
            listener.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    // The launch extras (e.g. of a notification) as JSON in file LaunchExtras, which FireBase reads.
    private void saveLaunchExtras(Intent intent) {
        // An intent without extras writes "{}", so values from an earlier launch never stay in the
        // file.
        JSONObject extras = new JSONObject();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        try {
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // wrap turns collections, arrays and maps into JSON forms and keeps numbers,
                    // booleans and strings; a value it cannot convert gives null, and put with
                    // null leaves the key out.
                    extras.put(key, JSONObject.wrap(bundle.get(key)));
                }
            }
        } catch (Exception e) {
            // The catch is outside the loop, so one failing value ends the loop, yet the keys put
            // so far are still written below.
            Utile.LogError("MobaGameUnityActivity", "saveLaunchExtras, Exception: " + e.toString());
        }
        // Goes to the app's private files folder, where Utile.readFromFile(context,
        // "LaunchExtras") reads it back.
        Utile.writeToFile(this, "LaunchExtras", extras.toString());
    }
}
