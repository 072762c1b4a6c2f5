/*
 * A single instance, created eagerly; GetDeviceId reads the Android ID through the application
 * context that GameSdkLibraryLoader.ensureInitialized stores in ContextUtils.
 */
package com.welteren.gsdk;

import android.content.Context;
import android.provider.Settings;

import com.melveren.gsdk.org.chromium.base.ContextUtils;

/**
 * The game SDK's device identity, the Android ID as the crash monitor reports it.
 */
public class GSDKImpl {
    private static final GSDKImpl sInstance = new GSDKImpl();

    public static GSDKImpl getInstance() {
        return sInstance;
    }

    /**
     * Returns "" until the network engine has set the application context.
     */
    public String GetDeviceId() {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            return "";
        }
        // Not cached, so each call queries the content resolver again.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
