// Stand-in for QuickSDK's packaged configuration: serves the application's manifest meta-data.
package com.quicksdk.utility;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppConfig {
    private static final String TAG = "QuickSDKStub";
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** The meta-data value under key as text, or null when the manifest has none. */
    public String getConfigValue(String key) {
        try {
            Application app = ActivityThread.currentApplication();
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            Log.e(TAG, "getConfigValue " + key + ": " + e);
            return null;
        }
    }

    public String getProductCode() {
        return getConfigValue("quicksdk_product_code");
    }

    public String getProductKey() {
        return getConfigValue("quicksdk_product_key");
    }

    public int getChannelType() {
        String value = getConfigValue("quicksdk_channel_type");
        return value == null ? 0 : Integer.parseInt(value);
    }

    public String getChannelSdkVersion() {
        return getConfigValue("quicksdk_channel_version");
    }

    public String getSdkVersion() {
        // A fixed text here, where the real class reports its SDK version.
        return "stand-in";
    }
}
