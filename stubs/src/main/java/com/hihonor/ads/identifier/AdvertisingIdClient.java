// Stand-in for Honor's ads identifier SDK: answers with the id info the device holds, and logs the request.
package com.hihonor.ads.identifier;

import android.content.Context;
import android.util.Log;

public class AdvertisingIdClient {
    private static final String TAG = "HonorAdvertisingIdClient";

    /** The device's advertising id info; null until a run or test gives the device one. */
    public static Info info;

    /**
     * Returns only the static info set from outside, which is null by default, and asks no Honor
     * system service.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        Log.i(TAG, "getAdvertisingIdInfo for " + context.getPackageName() + " -> " + info);
        return info;
    }

    public static final class Info {
        public String id;
        public boolean isLimit;

        public Info(String id, boolean isLimit) {
            this.id = id;
            this.isLimit = isLimit;
        }

        @Override
        public String toString() {
            return "Info{id=" + id + ", isLimit=" + isLimit + "}";
        }
    }
}
