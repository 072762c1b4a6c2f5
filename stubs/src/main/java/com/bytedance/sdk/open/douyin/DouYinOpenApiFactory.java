// Stand-in for the Douyin OpenSDK's DouYinOpenApiFactory: holds the SDK config and makes the API.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static final String TAG = "DouYinOpenApiFactory";
    private static DouYinOpenSDKConfig sConfig;

    public static void initConfig(DouYinOpenSDKConfig config) {
        Log.i(TAG, "initConfig clientKey:" + config.clientKey);
        sConfig = config;
    }

    /** Null until initConfig was called. */
    public static DouYinOpenApi create(Activity activity) {
        if (sConfig == null) {
            Log.w(TAG, "create, SDK not initialized");
            return null;
        }
        return new DouYinOpenApi(activity, sConfig.clientKey);
    }
}
