// Stand-in for the network engine's shaded Chromium base ContextUtils: holds the application context.
package com.melveren.gsdk.org.chromium.base;

import android.content.Context;

public class ContextUtils {
    private static Context sApplicationContext;

    public static void initApplicationContext(Context appContext) {
        sApplicationContext = appContext.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
