// Stand-in for Firebase's FirebaseApp: keeps the apps initialised in this process and logs their options.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static final List<FirebaseApp> apps = new ArrayList<>();

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (apps) {
            return new ArrayList<>(apps);
        }
    }

    /**
     * Every call adds an app, where Firebase throws if the default exists.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        FirebaseApp app = new FirebaseApp();
        synchronized (apps) {
            apps.add(app);
        }
        Log.i(TAG, "initializeApp, " + options);
        return app;
    }
}
