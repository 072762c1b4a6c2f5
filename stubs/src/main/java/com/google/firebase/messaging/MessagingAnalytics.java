// Stand-in for Firebase Messaging's MessagingAnalytics: logs and keeps each notification open it is given.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MessagingAnalytics {
    private static final String TAG = "MessagingAnalytics";

    /** Every notification-open bundle, for tests. */
    public static final List<Bundle> opened = new ArrayList<>();

    public static void logNotificationOpen(Bundle extras) {
        synchronized (opened) {
            opened.add(extras);
        }
        Log.i(TAG, "logNotificationOpen: " + extras);
    }
}
