/*
 * ensureInitialized must come first: it starts the shared HandlerThread and loads the native
 * library once, both under sLoadLock. postToInitThread needs that started thread, because a
 * HandlerThread not yet started gives no looper. ensureInitializedOnInitThread relies on running
 * in tasks on that thread, since its flag is guarded by no lock.
 */
package com.melveren.gsdk.net.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.melveren.gsdk.org.chromium.base.ContextUtils;

/**
 * Loads the engine library once per process and owns the init thread on which each context
 * finishes its native setup.
 */
public class GameSdkLibraryLoader {
    private static final String TAG = "GameSdkLibraryLoader";
    private static final String LIBRARY_NAME = "gsdknet";
    private static final Object sLoadLock = new Object();
    private static final HandlerThread sInitThread = new HandlerThread("GameSdkInit");
    private static boolean sLibraryLoaded;
    // Read and written only on the init thread.
    private static boolean sInitThreadInitDone;

    /**
     * The builder's LibraryLoader wins, then its .so path; otherwise the library is loaded by name.
     */
    public static void ensureInitialized(Context applicationContext, GameSdkContextBuilder builder) {
        synchronized (sLoadLock) {
            // Checked before the loaded flag, so the thread is running whenever this method
            // returns, even on calls after the library is loaded.
            if (!sInitThread.isAlive()) {
                sInitThread.start();
            }
            if (sLibraryLoaded) {
                return;
            }
            // GSDKImpl.GetDeviceId reads this context and returns an empty string until this line
            // has run.
            ContextUtils.initApplicationContext(applicationContext);
            if (builder.libraryLoader() != null) {
                builder.libraryLoader().loadLibrary(LIBRARY_NAME);
            } else if (builder.getCronetSoPath() != null) {
                System.load(builder.getCronetSoPath());
            } else {
                System.loadLibrary(LIBRARY_NAME);
            }
            Log.i(TAG, "engine library loaded");
            // Set only after a load that threw nothing; if a load throws, the flag stays false and
            // the next call tries again.
            sLibraryLoaded = true;
        }
    }

    /**
     * Runs the task at once when already on the init thread, otherwise queues it there.
     */
    public static void postToInitThread(Runnable task) {
        // A task posted from the init thread itself runs at once instead of after the tasks
        // already queued.
        if (Looper.myLooper() == sInitThread.getLooper()) {
            task.run();
        } else {
            // A new Handler per call is enough: all of them feed the thread's single queue, which
            // keeps posting order.
            new Handler(sInitThread.getLooper()).post(task);
        }
    }

    public static void ensureInitializedOnInitThread() {
        // Logs only on the first call; later calls do nothing.
        if (!sInitThreadInitDone) {
            sInitThreadInitDone = true;
            Log.i(TAG, "init thread ready");
        }
    }
}
