// Stand-in for Firebase Messaging's MessagingAnalytics: logs each notification open it is given.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.Log;

public class MessagingAnalytics {
    private static final String TAG = "MessagingAnalytics";

    /**
     * Only logs here, while the library reports the notification open to Firebase Analytics.
     */
    public static void logNotificationOpen(Bundle extras) {
        Log.i(TAG, "logNotificationOpen: " + extras);
    }
}
