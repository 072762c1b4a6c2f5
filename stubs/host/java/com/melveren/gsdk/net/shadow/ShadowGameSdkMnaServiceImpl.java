// Stand-in for the native network engine's MNA adapter: a Robolectric shadow of GameSdkMnaServiceImpl's natives that calls its Java callback.
package com.melveren.gsdk.net.shadow;

import android.util.Log;

import com.melveren.gsdk.net.impl.GameSdkMnaService;
import com.melveren.gsdk.net.impl.GameSdkMnaServiceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

@Implements(GameSdkMnaServiceImpl.class)
public class ShadowGameSdkMnaServiceImpl {
    private static final String TAG = "MnaEngine";
    static final AtomicLong sNextAdapter = new AtomicLong(1000);

    @RealObject
    private GameSdkMnaServiceImpl realObject;

    @Implementation
    protected long nativeCreateMnaServiceAdapter(long requestContextAdapter) {
        long adapter = requestContextAdapter != 0 ? sNextAdapter.getAndIncrement() : 0;
        Log.i(TAG, "createMnaServiceAdapter(" + requestContextAdapter + ") => " + adapter);
        return adapter;
    }

    @Implementation
    protected boolean nativeIsEnabled(long adapter) {
        return adapter != 0;
    }

    /** Answers with the connection url: the request's first target, tagged with its id. */
    @Implementation
    protected void nativeStart(long adapter, int method, String reqId, String[] targetUrls, long timeoutSec,
                               int addrFamily, String settings, GameSdkMnaService.ICallback callback) {
        Log.i(TAG, "start(" + method + ", " + reqId + ", " + Arrays.toString(targetUrls) + ", " + timeoutSec + ", "
                + addrFamily + ", " + settings + ")");
        onFinished(true, "mna://" + targetUrls[0] + "?req=" + reqId, callback);
    }

    @Implementation
    protected void nativeStop(long adapter, String reqId, GameSdkMnaService.ICallback callback) {
        Log.i(TAG, "stop(" + reqId + ")");
        onFinished(true, reqId, callback);
    }

    private void onFinished(boolean success, String connUrl, GameSdkMnaService.ICallback callback) {
        ReflectionHelpers.callInstanceMethod(realObject, "onFinished", ClassParameter.from(boolean.class, success),
                ClassParameter.from(String.class, connUrl), ClassParameter.from(GameSdkMnaService.ICallback.class, callback));
    }
}
