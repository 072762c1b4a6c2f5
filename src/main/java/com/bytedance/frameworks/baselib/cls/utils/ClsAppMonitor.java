/*
 * Turns activity start and stop callbacks into app-wide foreground and background changes. init
 * registers the single instance with the Application. Each start adds the activity to a set. The
 * stop that empties the set marks the app as background, tells DiskStorageHelper and calls every
 * observer's onSuspend; the next start reverses this with onResume. mBackground begins false, so
 * the first change ever reported is a move to the background, and starts while in the foreground
 * notify nobody.
 */
package com.bytedance.frameworks.baselib.cls.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the started activities: a start brings the app to the foreground, the stop that leaves
 * none started sends it to the background. Cls is usually initialized after the game's activity
 * started, so that activity's stop may come without its start.
 */
public class ClsAppMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ClsAppMonitor";
    private static final ClsAppMonitor sInstance = new ClsAppMonitor();

    /**
     * Copy-on-write, so observers can register from any thread while a callback iterates.
     * addIfAbsent keeps one entry per observer.
     */
    private final CopyOnWriteArrayList<IAppMonitorObserver> mObservers = new CopyOnWriteArrayList<>();
    private volatile boolean mInited;
    private final Set<Activity> mStarted = new HashSet<>();
    private boolean mBackground;

    public static ClsAppMonitor inst() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // Registers at most once. A null context, or one whose application context is not an
        // Application, leaves the monitor uninitialized, so a later call can still succeed.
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
        mStarted.add(activity);
        if (mBackground) {
            mBackground = false;
            Logger.d(TAG, "app to foreground");
            DiskStorageHelper.setIsBackGround(false);
            for (IAppMonitorObserver observer : mObservers) {
                observer.onResume();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Removing an activity that was never added changes nothing, yet its stop still sends the
        // app to the background when the set is empty.
        mStarted.remove(activity);
        if (mStarted.isEmpty() && !mBackground) {
            mBackground = true;
            Logger.d(TAG, "app to background");
            DiskStorageHelper.setIsBackGround(true);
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
