// Stand-in for the OPPO interconnect share SDK's Share: registers tap-to-share listeners for the process.
package com.oplus.interconnect.share.sdk;

import android.app.Activity;
import android.util.Log;

import com.oplus.interconnect.share.sdk.data.ShareEvent;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class Share {
    private static final String TAG = "InterconnectShare";
    private static final Map<ShareEvent, Consumer<ShareAgent>> sListeners = new ConcurrentHashMap<>();

    public static Share create(Activity activity) {
        return new Share();
    }

    public CompletableFuture<ShareResult> on(ShareEvent event, Consumer<ShareAgent> listener) {
        Log.i(TAG, "on " + event);
        sListeners.put(event, listener);
        return CompletableFuture.completedFuture(new ShareResult(true, "listening " + event));
    }

    public CompletableFuture<ShareResult> off(ShareEvent event) {
        boolean removed = sListeners.remove(event) != null;
        Log.i(TAG, "off " + event + ", removed:" + removed);
        return CompletableFuture.completedFuture(new ShareResult(removed, "off " + event));
    }

    /** The device's part: another phone is tapped; false when no one listens. */
    public static boolean tap() {
        Consumer<ShareAgent> listener = sListeners.get(ShareEvent.TAP_SHARE);
        Log.i(TAG, "tap, listener:" + (listener != null));
        if (listener == null) {
            return false;
        }
        listener.accept(new ShareAgent());
        return true;
    }
}
