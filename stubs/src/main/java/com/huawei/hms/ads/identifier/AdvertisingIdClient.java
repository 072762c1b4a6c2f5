// Stand-in for Huawei's HMS ads identifier SDK: answers with the id info the device holds, and logs the request.
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.util.Log;

public class AdvertisingIdClient {
    private static final String TAG = "HmsAdvertisingIdClient";

    /** The device's advertising id info; null until a run or test gives the device one. */
    public static Info info;

    /**
     * Returns only the static info set from outside, which is null by default, and does not query
     * the HMS service on the device as Huawei's SDK does.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        Log.i(TAG, "getAdvertisingIdInfo for " + context.getPackageName() + " -> " + info);
        return info;
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            return "Info{id=" + advertisingId + ", limit=" + limitAdTrackingEnabled + "}";
        }
    }
}
