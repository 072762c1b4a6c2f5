// Stand-in for the network engine's shaded Chromium base Log: writes through android.util.Log.
package com.melveren.gsdk.org.chromium.base;

public class Log {
    public static void e(String tag, String msg, Object... args) {
        Throwable tr = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        android.util.Log.e(tag, msg, tr);
    }
}
