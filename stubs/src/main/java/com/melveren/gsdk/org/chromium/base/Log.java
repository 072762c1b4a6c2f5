// Stand-in for the network engine's shaded Chromium base Log: writes to android.util.Log.
package com.melveren.gsdk.org.chromium.base;

public class Log {
    /** A Throwable as the last argument is logged with its stack trace, as Chromium's Log does. */
    public static void e(String tag, String message, Object... args) {
        Object last = args.length > 0 ? args[args.length - 1] : null;
        // Every argument except a trailing Throwable is dropped, whereas Chromium's Log formats
        // the arguments into the message.
        android.util.Log.e(tag, message, last instanceof Throwable ? (Throwable) last : null);
    }
}
