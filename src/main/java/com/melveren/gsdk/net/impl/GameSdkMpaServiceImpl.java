/*
 * Connects a Java service to a native adapter through JNI. init creates the adapter handle from
 * the context's adapter on first use and passes it the host lists. setAccAddress, start, stop and
 * command forward to that handle only once it exists; before that they return silently, so init
 * must come first. The handle is shared state guarded by one lock. The on... methods hand a result
 * to the matching registered callback on a new thread and log any exception it throws.
 */
package com.melveren.gsdk.net.impl;

import com.melveren.gsdk.org.chromium.base.Log;
import com.melveren.gsdk.org.chromium.base.annotations.JNINamespace;
import com.melveren.gsdk.org.chromium.base.annotations.NativeClassQualifiedName;

import java.util.ArrayList;
import java.util.List;

@JNINamespace("cronet")
public final class GameSdkMpaServiceImpl extends GameSdkMpaService {
    private static final String TAG = "GameSdkMpaServiceImpl";
    /**
     * Guards mMpaServiceAdapter so that creating the handle and calling native code through it
     * never interleave across threads.
     */
    private final Object mMpaServiceAdapterLock = new Object();

    /**
     * Native handle. Zero means not yet created. Only init assigns it, and nothing in this class
     * resets it.
     */
    private long mMpaServiceAdapter;

    private ICallback mInitCallback;
    private ISetAddressCallback mAccAddressCallback;

    private ICallback mStopCallback;

    private GameSdkContext mRequestContext;

    public GameSdkMpaServiceImpl(GameSdkContext requestContext) {
        mRequestContext = requestContext;
    }

    /**
     * A null argument keeps the callback already registered, so one can be replaced alone:
     * registerCallbacks(a, null, null) changes only the init callback.
     */
    @Override
    public void registerCallbacks(ICallback initCallback, ISetAddressCallback accAddressCallback, ICallback stop) {
        if (initCallback != null) {
            mInitCallback = initCallback;
        }

        if (accAddressCallback != null) {
            mAccAddressCallback = accAddressCallback;
        }

        if (stop != null) {
            mStopCallback = stop;
        }

    }

    @Override
    public void init(ArrayList<String> hostLists, ArrayList<String> accHosts) {
        synchronized (mMpaServiceAdapterLock) {
            // Only the first init creates the handle. Later calls reuse it and just resend the
            // host lists.
            if (mMpaServiceAdapter == 0) {
                mMpaServiceAdapter = nativeCreateMpaServiceAdapter(mRequestContext.getGameSdkContextAdapter());
            }

            // A null list becomes an empty array, so native code always receives non-null arrays.
            String[] hostArray = new String[0];
            if (hostLists != null) {
                hostArray = hostLists.toArray(new String[hostLists.size()]);
            }
            String[] accHostArray = new String[0];
            if (accHosts != null) {
                accHostArray = accHosts.toArray(new String[accHosts.size()]);
            }
            nativeInit(mMpaServiceAdapter, hostArray, accHostArray);
        }
    }

    @Override
    public void setAccAddress(List<String> ipAddresses, int mask, String sessionId, boolean forceClose) {
        synchronized (mMpaServiceAdapterLock) {
            // Before init this call is dropped with no error and no callback.
            if (mMpaServiceAdapter == 0) {
                return;
            }
            // ipAddresses must be non-null; a null list throws NullPointerException here, and the
            // lock is released as the exception leaves the block.
            nativeSetAccAddress(mMpaServiceAdapter,
                    ipAddresses.toArray(new String[ipAddresses.size()]), mask, sessionId, forceClose);
        }
    }

    @Override
    public void start(String host) {
        synchronized (mMpaServiceAdapterLock) {
            if (mMpaServiceAdapter == 0) {
                return;
            }
            nativeStart(mMpaServiceAdapter, host);
        }
    }

    @Override
    public void stop(String host) {
        synchronized (mMpaServiceAdapterLock) {
            if (mMpaServiceAdapter == 0) {
                return;
            }
            nativeStop(mMpaServiceAdapter, host);
        }
    }

    @Override
    public void command(String command, String args) {
        synchronized (mMpaServiceAdapterLock) {
            if (mMpaServiceAdapter == 0) {
                return;
            }
            nativeCommand(mMpaServiceAdapter, command, args);
        }
    }

    /**
     * The callback field is read when the new thread runs, not when this method is called.
     */
    private void onInitFinish(boolean result, String message) {
        postToSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInitCallback != null) {
                        mInitCallback.onFinish(result, message);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception in callback: ", e);
                }
            }
        });
    }

    private void onSetAccAddressFinish(boolean result, String message, String context) {
        postToSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAccAddressCallback != null) {
                        mAccAddressCallback.onFinish(result, message, context);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception in callback: ", e);
                }
            }
        });
    }

    private void onStopped(boolean result, String message) {
        postToSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mStopCallback != null) {
                        mStopCallback.onFinish(result, message);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception in callback: ", e);
                }
            }
        });
    }

    /**
     * Each result gets its own new thread, so two results posted close together may reach their
     * callbacks in either order.
     */
    private void postToSubThread(Runnable run) {
        Thread subThread = new Thread(run);
        subThread.setName("GameSdkMpaService_Thread");
        subThread.start();
    }

    /**
     * Takes the context's adapter handle rather than this service's, so it carries no
     * NativeClassQualifiedName and returns the new handle.
     */
    private native long nativeCreateMpaServiceAdapter(long gameSdkContextAdapter);

    /**
     * The annotation routes the call to the native GameSdkMpaServiceAdapter object whose address
     * is the first long argument.
     */
    @NativeClassQualifiedName("GameSdkMpaServiceAdapter")
    private native void nativeInit(long mpaServiceAdapter, String[] hostLists, String[]  accHosts);

    @NativeClassQualifiedName("GameSdkMpaServiceAdapter")
    private native void nativeSetAccAddress(long mpaServiceAdapter, String[] ipAddresses, int mask, String sessionId, boolean forceClose);

    @NativeClassQualifiedName("GameSdkMpaServiceAdapter")
    private native void nativeStart(long mpaServiceAdapter, String host);

    @NativeClassQualifiedName("GameSdkMpaServiceAdapter")
    private native void nativeStop(long mpaServiceAdapter, String host);

    @NativeClassQualifiedName("GameSdkMpaServiceAdapter")
    private native void nativeCommand(long mpaServiceAdapter, String command, String args);
}
