/*
 * Initialises the game network SDK at most once per process. The adapter it passes reads the
 * device id from the GSDKImpl singleton each time it is asked, and returns fixed strings for the
 * app id and the secret.
 */
package com.welteren.net.imp;

import android.content.Context;

import com.welteren.gsdk.GSDKImpl;

import org.chromium.gsdk.engine.GameSdkAbsAdapter;
import org.chromium.gsdk.engine.GameSdkClient;

public class NetInit {
    private static boolean isInitialed;

    public static void init(Context context) {
        if (isInitialed) {
            return;
        }
        // The flag is set before the SDK call, so later calls are skipped even if that call
        // throws.
        isInitialed = true;

        GameSdkClient.tryInitGameSdk(new GameSdkAbsAdapter(context) {
            @Override
            public String getDeviceId() {
                return GSDKImpl.getInstance().GetDeviceId();
            }

            @Override
            public String getAppId() {
                return "YOUR_APP_ID";
            }

            @Override
            public String getSecret() {
                return "YOUR_SECRET";
            }
        });
    }
}
