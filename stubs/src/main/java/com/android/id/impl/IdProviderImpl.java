// Stand-in for Xiaomi's system id provider (com.android.id.impl.IdProviderImpl): answers with the device's OAID.
package com.android.id.impl;

import android.content.Context;
import android.util.Log;

public class IdProviderImpl {
    private static final String TAG = "IdProviderImpl";

    /** The device's OAID; null until a run or test gives the device one. */
    public static String oaid;

    public String getOAID(Context context) {
        Log.i(TAG, "getOAID for " + context.getPackageName() + " -> " + oaid);
        return oaid;
    }
}
