// Stand-in for the network engine's own Logger: writes to android.util.Log.
package com.melveren.gsdk.org.chromium.base;

public class Logger {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
