// Stand-in for ByteDance's Hume SDK (channel extra written into an APK): answers the extra given to it for an APK path.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HumeSDK {
    private static final String TAG = "HumeSDK";
    private static final Map<String, String> extras = new HashMap<>();
    private static IApkPathFetcher fetcher;

    /** The extra the APK at this path carries; set by a script or a test. */
    public static void setExtra(String apkPath, String extra) {
        synchronized (extras) {
            extras.put(apkPath, extra);
        }
    }

    public static void setApkPathFetcher(IApkPathFetcher apkPathFetcher) {
        fetcher = apkPathFetcher;
    }

    public static String getExtra(Context context) {
        String path = fetcher != null ? fetcher.fetchApkPath(context) : null;
        String extra;
        synchronized (extras) {
            extra = extras.containsKey(path) ? extras.get(path) : "";
        }
        Log.i(TAG, "getExtra, apk: " + path + " extra: " + extra);
        return extra;
    }
}
