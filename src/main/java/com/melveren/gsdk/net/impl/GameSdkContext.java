/*
 * Owns the address of a native context adapter and the Java hooks around it. The constructor loads
 * the library and turns the builder's settings into a native config. It then creates the adapter
 * under mLock and posts native request-context setup to the init thread. Public methods read the
 * address under mLock and throw IllegalStateException once it is zero. shutdown waits until
 * onContextInitCompleted has opened mInitCompleted, destroys the adapter and zeroes the address.
 * The factories hand this context to the services and requests they build, and the private hooks
 * record the network thread and forward app info and monitor events to the builder's providers.
 */
package com.melveren.gsdk.net.impl;

import android.os.ConditionVariable;

import com.melveren.gsdk.org.chromium.base.PowerMonitor;
import com.melveren.gsdk.org.chromium.base.annotations.JNINamespace;
import com.melveren.gsdk.org.chromium.base.annotations.NativeClassQualifiedName;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

@JNINamespace("cronet")
public class GameSdkContext {
    private static final String LOG_TAG = "GameSdkContext";
    // Synchronize access to mGameSdkContextAdapter.
    private final Object mLock = new Object();
    // This condition variable is signaled when initialization is completed.
    private final ConditionVariable mInitCompleted = new ConditionVariable(false);
    /**
     * May be null, and then onGetAppInfo returns null; registerAppInfoProvider replaces it without
     * taking mLock.
     */
    private GameSdkAppInfoProvider mAppInfoProvider;
    /**
     * Optional: when null, onSendAppMonitorEvent drops events.
     */
    private GameSdkMonitorProvider mAppMonitorProvider;
    /**
     * Written and read under mLock; zero means no adapter exists, which the public accessors
     * report as a shut-down engine.
     */
    private long mGameSdkContextAdapter;
    /**
     * Null until initNetworkThread runs.
     */
    private Thread mNetworkThread;

    public GameSdkContext(GameSdkContextBuilder builder) {
        // Must come before any GameSdkContextJni call, because GameSdkContextJni.get() checks that
        // the native library is loaded.
        GameSdkLibraryLoader.ensureInitialized(builder.getContext(), builder);
        mAppInfoProvider = builder.getAppInfoProvider();
        mAppMonitorProvider = builder.getAppMonitorProvider();
        synchronized (mLock) {
            // The config address is passed straight to the adapter factory, and a zero result
            // throws, so a constructed context never starts with a zero address.
            mGameSdkContextAdapter = GameSdkContextJni.get().createGameSdkContextAdapter(
                    createNativeGameSdkContextConfig(builder));
            if (mGameSdkContextAdapter == 0) {
                throw new NullPointerException("Context Adapter creation failed.");
            }
        }

        // Init native chromium URLRequestContext on init thread.
        PowerMonitor.create();
        // Setup runs asynchronously and the constructor can return before it finishes, which is
        // why shutdown blocks on mInitCompleted.
        GameSdkLibraryLoader.postToInitThread(new Runnable() {
            @Override
            public void run() {
                GameSdkLibraryLoader.ensureInitializedOnInitThread();
                // Holding mLock orders the native init call against the other native calls made on
                // the adapter.
                synchronized (mLock) {
                    GameSdkContextJni.get().initRequestContextOnInitThread(mGameSdkContextAdapter, GameSdkContext.this);
                }
            }
        });
    }

    protected GameSdkDiagnosisRequest createNetDiagnosisRequest(GameSdkDiagnosisRequest.Callback callback,
                                                                Executor executor, int netType,
                                                                List<String> domains, String ip, int family, int mode, int timeoutMs) {
        // Each call builds a new request bound to this context, with every argument passed through
        // unchanged.
        return new GameSdkNetExpRequest(this, callback, executor, netType, domains, ip, family, mode, timeoutMs);
    }

    public GameSdkDiagnosisRequest.Builder newNetDiagnosisRequestBuilder(GameSdkDiagnosisRequest.Callback callback,
                                                                         Executor executor) {
        return new GameSdkDiagnosisRequestBuilderImpl(callback, executor, this);
    }

    public GameSdkMpaService createTTMpaService() {
        return new GameSdkMpaServiceImpl(this);
    }

    /**
     * Each call creates a new service and its native adapter; after shutdown this throws
     * IllegalStateException, because the service constructor reads the adapter address.
     */
    public GameSdkMnaService createTTMnaService() {
        return new GameSdkMnaServiceImpl(this);
    }

    public void registerAppInfoProvider(GameSdkAppInfoProvider provider) {
        mAppInfoProvider = provider;
    }

    /**
     * Throws instead of handing out a zero address once shutdown has completed.
     */
    public long getGameSdkContextAdapter() {
        synchronized (mLock) {
            checkHaveAdapter();
            return mGameSdkContextAdapter;
        }
    }

    private void checkHaveAdapter() throws IllegalStateException {
        if (!haveGameSdkContextAdapter()) {
            throw new IllegalStateException("Engine is shut down.");
        }
    }

    private boolean haveGameSdkContextAdapter() {
        return mGameSdkContextAdapter != 0;
    }

    /**
     * The check and the native call happen in one hold of mLock, so shutdown cannot destroy the
     * adapter between them.
     */
    public void reportNetDiagnosisUserLog(String userLog) {
        synchronized (mLock) {
            checkHaveAdapter();
            GameSdkContextJni.get().reportNetDiagnosisUserLog(
                    mGameSdkContextAdapter, GameSdkContext.this, userLog);
        }
    }

    /**
     * Names the thread after its current priority, e.g. priority -2 gives "ChromiumNet-2";
     * getThreadPriority(0) reads the calling thread.
     */
    private void initNetworkThread() {
        mNetworkThread = Thread.currentThread();
        Thread.currentThread().setName(
                "ChromiumNet" + android.os.Process.getThreadPriority(0));
    }

    /**
     * Releases every shutdown waiting on mInitCompleted, and the condition stays open afterwards.
     */
    private void onContextInitCompleted() {
        mInitCompleted.open();
    }

    private GameSdkAppInfoProvider.AppInfo onGetAppInfo() {
        return mAppInfoProvider != null ? mAppInfoProvider.getAppInfo() : null;
    }

    private void onSendAppMonitorEvent(String event_sub_type, String log_extra) {
        if (mAppMonitorProvider != null) {
            mAppMonitorProvider.sendAppMonitorEvent(event_sub_type, log_extra);
        }
    }

    public boolean isNetworkThread(Thread thread) {
        return thread == mNetworkThread;
    }

    /**
     * The work is split into three steps so the wait on mInitCompleted happens without holding
     * mLock, which the init task also needs. A caller that passes the first check but finds the
     * address zero after the wait returns quietly. A caller arriving after shutdown has finished
     * throws IllegalStateException.
     */
    public void shutdown() {
        synchronized (mLock) {
            checkHaveAdapter();
            // 不允许在网络线程执行shutdown操作
            if (Thread.currentThread() == mNetworkThread) {
                throw new IllegalThreadStateException("Cannot shutdown from network thread.");
            }
        }
        // 有可能initRequestContextOnInitThread还没执行完就调用了destroy，这里等待执行完成
        mInitCompleted.block();
        synchronized (mLock) {
            if (!haveGameSdkContextAdapter()) {
                return;
            }
            GameSdkContextJni.get().destroy(mGameSdkContextAdapter, GameSdkContext.this);
            // After this, getGameSdkContextAdapter, reportNetDiagnosisUserLog and shutdown throw
            // IllegalStateException.
            mGameSdkContextAdapter = 0;
        }
    }

    /**
     * If the files directory is null or the gsdk subdirectory cannot be created, the storage path
     * stays empty; any Throwable is caught so config creation still goes ahead. A builder without
     * a thread priority passes 0, and the domain JSON is applied only when it is non-null.
     */
    public static long createNativeGameSdkContextConfig(GameSdkContextBuilder builder) {
        String storagePath = "";
        try {
            File filesDir = builder.getContext().getFilesDir();
            if (filesDir != null) {
                File rootDir = new File(filesDir.getAbsolutePath(), "gsdk");
                if (!rootDir.exists() && !rootDir.mkdirs()) {
                    throw new Exception("create root storage path fail");
                }
                storagePath = rootDir.getAbsolutePath();
            }
        } catch (Throwable e) {
            // Fall back to an empty storage path.
        }
        long config = GameSdkContextJni.get().createGameSdkContextConfig(
                builder.verboseLogEnabled(), builder.getLogLevel(), storagePath, builder.threadPriority(0));
        String getDomainDefaultJSON = builder.getGetDomainDefaultJSON();
        if (getDomainDefaultJSON != null) {
            GameSdkContextJni.get().setGetDomainDefaultJSON(config, getDomainDefaultJSON);
        }
        return config;
    }

    interface Natives {
        @NativeClassQualifiedName("GameSdkContextAdapter")
        void destroy(long melveRenContextAdapter, GameSdkContext caller);

        @NativeClassQualifiedName("GameSdkContextAdapter")
        void initRequestContextOnInitThread(long melveRenContextAdapter, GameSdkContext caller);

        void setGetDomainDefaultJSON(long melveRenContextConfig, String getDomainDefaultJSON);

        long createGameSdkContextAdapter(long config);

        long createGameSdkContextConfig(boolean enableVerboseLog, int logLevel,
                                        String netLogPath, int threadPriority);

        @NativeClassQualifiedName("GameSdkContextAdapter")
        void reportNetDiagnosisUserLog(
                long melveRenContextAdapter, GameSdkContext caller, String userLog);
    }
}
