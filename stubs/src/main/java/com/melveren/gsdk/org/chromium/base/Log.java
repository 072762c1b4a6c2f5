// Stand-in for the network engine's shaded Chromium base Log: writes to android.util.Log.
package com.melveren.gsdk.org.chromium.base;

public class Log {
    /** A Throwable as the last argument is logged with its stack trace, as Chromium's Log does. */
    public static void e(String tag, String messageTemplate, Object... args) {
        Throwable tr = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        String message = tr == null && args.length > 0 ? String.format(messageTemplate, args) : messageTemplate;
        android.util.Log.e(tag, message, tr);
    }
}
