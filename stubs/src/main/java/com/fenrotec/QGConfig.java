// Stand-in for the channel SDK core's configuration: reads the application's manifest meta-data.
package com.fenrotec;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class QGConfig {
    /** The meta-data value under key as text (numbers included); "0", which means off, when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("QGCoreStub", "getMetaData " + key + ": " + e);
        }
        return "0";
    }
}
