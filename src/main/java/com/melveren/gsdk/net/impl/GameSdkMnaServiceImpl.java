/*
 * Wraps a native service adapter created from a GameSdkContext's adapter address and forwards
 * isEnabled, start and stop to native methods. Each read of the address happens under
 * mMnaServiceAdapterLock. A zero address makes isEnabled return false and makes start and stop
 * return without doing anything. onFinished delivers results to the caller's callback on a cached
 * thread pool and logs any exception the callback throws.
 */
package com.melveren.gsdk.net.impl;

import android.util.Log;

import com.melveren.gsdk.org.chromium.base.annotations.JNINamespace;
import com.melveren.gsdk.org.chromium.base.annotations.NativeClassQualifiedName;

import java.util.List;

@JNINamespace("cronet")
public final class GameSdkMnaServiceImpl extends GameSdkMnaService {
    private static final String TAG = "GameSdkMnaServiceImpl";
    private final Object mMnaServiceAdapterLock = new Object();
    private GameSdkContext mRequestContext;
    private long mMnaServiceAdapter;

    /**
     * getGameSdkContextAdapter throws IllegalStateException once the context is shut down, so
     * construction fails after shutdown.
     */
    public GameSdkMnaServiceImpl(GameSdkContext ctx) {
        mRequestContext = ctx;
        synchronized (mMnaServiceAdapterLock) {
            if (mMnaServiceAdapter == 0) {
                mMnaServiceAdapter = nativeCreateMnaServiceAdapter(
                        mRequestContext.getGameSdkContextAdapter());
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // The address is copied under the lock, and the native query then runs outside it.
        long adapter;
        synchronized (mMnaServiceAdapterLock) {
            adapter = mMnaServiceAdapter;
            if (adapter == 0) {
               return false;
            }
        }
        return nativeIsEnabled(adapter);
    }

    @Override
    public void start(int method, String reqId, List<String> targetUrls,
                      long timeoutSec, int addrFamily, String settings,
                      ICallback callback) {
        synchronized (mMnaServiceAdapterLock) {
            if (mMnaServiceAdapter == 0) {
                return;
            }
            // The list is copied into a String array for the native call, which runs while the
            // lock is held; a null targetUrls throws NullPointerException here.
            nativeStart(mMnaServiceAdapter, method, reqId,
                    targetUrls.toArray(new String[targetUrls.size()]),
                    timeoutSec, addrFamily, settings, callback);
        }

    }

    @Override
    public void stop(String reqId, ICallback callback) {
        synchronized (mMnaServiceAdapterLock) {
            if (mMnaServiceAdapter == 0) {
                    return;
            }
            nativeStop(mMnaServiceAdapter, reqId, callback);
        }
    }

    // Runs the callback on a thread pool instead of the calling thread.
    private void onFinished(boolean success, String connUrl, ICallback callback) {
        // A null callback means nobody is notified.
        if (callback == null) {
            return;
        }
        GameSdkCommonUtil.getCachedThreadPool().execute(() -> {
            try {
                callback.onFinished(success, connUrl);
            } catch (Exception e) {
                Log.e(TAG, "Exception in callback: ", e);
            }
        });
    }

    private native long nativeCreateMnaServiceAdapter(long requestContextAdapter);

    @NativeClassQualifiedName("GameSdkMnaServiceAdapter")
    private native boolean nativeIsEnabled(long adapter);

    @NativeClassQualifiedName("GameSdkMnaServiceAdapter")
    private native void nativeStart(long adapter, int method, String reqId, String[] targetUrls,
                                    long timeoutSec, int addrFamily, String settings,
                                    ICallback callback);

    @NativeClassQualifiedName("GameSdkMnaServiceAdapter")
    private native void nativeStop(long adapter, String reqId, ICallback callback);
}
