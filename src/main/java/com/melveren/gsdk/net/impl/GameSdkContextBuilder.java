/*
 * Collects settings for a GameSdkContext through chained setters, and build() hands the builder to
 * the GameSdkContext constructor. That constructor reads the values back through the
 * package-private getters. Thread priority uses an out-of-range sentinel to mean unset.
 */
package com.melveren.gsdk.net.impl;

import android.content.Context;

public class GameSdkContextBuilder {
    private static final String TAG = "GameSdkContextBuilder";
    // 不设置优先级
    private static final int INVALID_THREAD_PRIORITY = 20;

    private final Context mApplicationContext;

    private boolean mVerboseLogEnabled;
    private String mGetDomainDefaultJSON;
    private int mThreadPriority = INVALID_THREAD_PRIORITY;
    private LibraryLoader mLibraryLoader;
    private String mCronetSoPath;
    /**
     * Stays 0 when setLogLevel is never called.
     */
    private int mLogLevel;
    private GameSdkAppInfoProvider mAppInfoProvider;
    private GameSdkMonitorProvider mAppMonitorProvider;

    public GameSdkContextBuilder(Context context) {
        // Only the application context is kept, so the passed-in context is not referenced after
        // construction.
        mApplicationContext = context.getApplicationContext();
    }

    Context getContext() {
        return mApplicationContext;
    }

    public GameSdkContextBuilder enableVerboseLog() {
        mVerboseLogEnabled = true;
        return this;
    }

    boolean verboseLogEnabled() {
        return mVerboseLogEnabled;
    }

    public GameSdkContextBuilder setLogLevel(int logLevel) {
        mLogLevel = logLevel;
        return this;
    }

    int getLogLevel() {
        return mLogLevel;
    }

    public GameSdkContextBuilder setAppInfoProvider(GameSdkAppInfoProvider provider) {
        mAppInfoProvider = provider;
        return this;
    }

    GameSdkAppInfoProvider getAppInfoProvider() {
        return mAppInfoProvider;
    }

    public GameSdkContextBuilder setAppMonitorProvider(GameSdkMonitorProvider provider) {
        mAppMonitorProvider = provider;
        return this;
    }

    GameSdkMonitorProvider getAppMonitorProvider() {
        return mAppMonitorProvider;
    }

    public GameSdkContextBuilder setGetDomainDefaultJSON(String getDomainDefaultJSON)  {
        mGetDomainDefaultJSON = getDomainDefaultJSON;
        return this;
    }

    public String getGetDomainDefaultJSON()  {
        return mGetDomainDefaultJSON;
    }

    /**
     * 修改Native网络线程优先级。
     * @param threadPriority [-20, 19]。
     */
    public GameSdkContextBuilder setThreadPriority(int threadPriority) {
        // Both bounds are inclusive: -20 and 19 are accepted, while 20 or -21 throw.
        if (threadPriority > 19 || threadPriority < -20) {
            throw new IllegalArgumentException("Thread priority invalid");
        }
        mThreadPriority = threadPriority;
        return this;
    }

    int threadPriority(int defaultThreadPriority) {
        // Example: if no priority was set it returns the default, so GameSdkContext passes 0;
        // after setThreadPriority(-4) it returns -4.
        return mThreadPriority == INVALID_THREAD_PRIORITY ? defaultThreadPriority : mThreadPriority;
    }

    public GameSdkContextBuilder setCronetSoPath(String cronetSoPath) {
        mCronetSoPath = cronetSoPath;
        return this;
    }

    public String getCronetSoPath() {
        return mCronetSoPath;
    }

    public GameSdkContextBuilder setLibraryLoader(LibraryLoader libraryLoader) {
        mLibraryLoader = libraryLoader;
        return this;
    }

    LibraryLoader libraryLoader() {
        return mLibraryLoader;
    }

    public GameSdkContext build() {
        // Each call builds a new context, which loads the library and creates a new native
        // adapter.
        return new GameSdkContext(this);
    }

    /**
     *  An interface that is used to load the chromium net library.
     */
    public abstract static class LibraryLoader {
        /**
         * Loads the library with the given |libName|.
         */
        public abstract void loadLibrary(String libName);
    }
}
