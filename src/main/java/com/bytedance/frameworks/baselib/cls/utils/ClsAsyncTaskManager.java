/*
 * Schedules ClsAsyncTask objects on one daemon thread per ClsAsyncTaskType. postTask cancels any
 * earlier schedule of the same task, wraps the task in an Entry and records the task-to-Future
 * pair. removeTask cancels the schedule and forgets it. A one-shot Entry drops its own pair just
 * before running.
 */
package com.bytedance.frameworks.baselib.cls.utils;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * One single-thread scheduler per task type, so tasks of a type run in order. A task object may
 * be posted again after it ran or was removed; a one-shot task leaves the registry once it ran.
 */
public class ClsAsyncTaskManager {
    private static final String TAG = "ClsAsyncTaskManager";
    /**
     * Filled lazily by inst under the class lock, with one manager per type that is never removed.
     */
    private static final Map<ClsAsyncTaskType, ClsAsyncTaskManager> sManagers = new EnumMap<>(ClsAsyncTaskType.class);

    private final ScheduledThreadPoolExecutor mExecutor;
    private final Map<ClsAsyncTask, Future<?>> mTasks = new ConcurrentHashMap<>();

    public static synchronized ClsAsyncTaskManager inst(ClsAsyncTaskType type) {
        ClsAsyncTaskManager manager = sManagers.get(type);
        if (manager == null) {
            manager = new ClsAsyncTaskManager(type);
            sManagers.put(type, manager);
        }
        return manager;
    }

    private ClsAsyncTaskManager(ClsAsyncTaskType type) {
        mExecutor = new ScheduledThreadPoolExecutor(1, r -> {
            // Threads are named cls-io or cls-network and are daemons, so they never keep the JVM
            // from exiting.
            Thread thread = new Thread(r, "cls-" + type.name().toLowerCase());
            thread.setDaemon(true);
            return thread;
        });
        // Cancelled schedules leave the queue at once instead of waiting for their time.
        mExecutor.setRemoveOnCancelPolicy(true);
    }

    /**
     * Re-posting a task that is still scheduled replaces its schedule.
     */
    public synchronized void postTask(ClsAsyncTask task) {
        if (task == null) {
            return;
        }
        removeTask(task);
        Entry entry = new Entry(task);
        // A positive period uses a fixed delay, counted from the end of one run to the start of
        // the next.
        entry.mFuture = task.mPeriod <= 0
                ? mExecutor.schedule(entry, task.mDelay, task.mUnit)
                : mExecutor.scheduleWithFixedDelay(entry, task.mDelay, task.mPeriod, task.mUnit);
        mTasks.put(task, entry.mFuture);
    }

    public synchronized void removeTask(ClsAsyncTask task) {
        Future<?> future = task == null ? null : mTasks.remove(task);
        if (future != null) {
            // cancel(false) stops future runs but does not interrupt a run already under way.
            future.cancel(false);
        }
    }

    public boolean containsTask(ClsAsyncTask task) {
        return task != null && mTasks.containsKey(task);
    }

    private class Entry implements Runnable {
        private final ClsAsyncTask mTask;
        private Future<?> mFuture;

        Entry(ClsAsyncTask task) {
            mTask = task;
        }

        @Override
        public void run() {
            if (mTask.mPeriod <= 0) {
                // Waits until postTask has set mFuture, then leaves the registry unless re-posted.
                synchronized (ClsAsyncTaskManager.this) {
                    // The two-argument remove deletes the pair only if it still holds this run's
                    // Future, so a re-post made in the meantime keeps its entry.
                    mTasks.remove(mTask, mFuture);
                }
            }
            try {
                mTask.run();
            } catch (Throwable t) {
                // A periodic task that throws would never run again.
                Logger.e(TAG, "task failed " + mTask, t);
            }
        }
    }
}
