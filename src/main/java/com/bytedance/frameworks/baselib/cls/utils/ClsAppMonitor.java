package com.bytedance.frameworks.baselib.cls.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities: the first start brings the app to the foreground, the last stop
 * sends it to the background. Cls is usually initialized after the game's activity started, so
 * the count is clamped at 0.
 */
public class ClsAppMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ClsAppMonitor";
    private static final ClsAppMonitor sInstance = new ClsAppMonitor();

    private final CopyOnWriteArrayList<IAppMonitorObserver> mObservers = new CopyOnWriteArrayList<>();
    private volatile boolean mInited;
    private int mStartedCount;
    private boolean mBackground;

    public static ClsAppMonitor inst() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mInited || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        mInited = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public void registerAppMonitorObserver(IAppMonitorObserver observer) {
        if (observer != null) {
            mObservers.addIfAbsent(observer);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        if (mBackground) {
            mBackground = false;
            Logger.d(TAG, "app to foreground");
            DiskStorageHelper.setsIsBackGround(false);
            for (IAppMonitorObserver observer : mObservers) {
                observer.onResume();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount = Math.max(0, mStartedCount - 1);
        if (mStartedCount == 0 && !mBackground) {
            mBackground = true;
            Logger.d(TAG, "app to background");
            DiskStorageHelper.setsIsBackGround(true);
            for (IAppMonitorObserver observer : mObservers) {
                observer.onSuspend();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
