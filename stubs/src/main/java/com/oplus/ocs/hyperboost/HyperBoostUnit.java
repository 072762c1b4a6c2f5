// Stand-in for OPPO OCS HyperBoost's entry: hands out the one client of the device's service.
package com.oplus.ocs.hyperboost;

import android.content.Context;

public class HyperBoostUnit {
    private static HyperBoostUnitClient client;

    public static synchronized HyperBoostUnitClient getHyperBoostClient(Context context) {
        if (client == null) {
            client = new HyperBoostUnitClient();
        }
        return client;
    }
}
