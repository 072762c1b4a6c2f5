/*
 * Holds a task's delay, period and unit, which ClsAsyncTaskManager reads when it schedules the
 * task; subclasses supply run.
 */
package com.bytedance.frameworks.baselib.cls.utils;

import java.util.concurrent.TimeUnit;

/**
 * A task for ClsAsyncTaskManager. Without arguments it runs once, at once; delay and period
 * without a unit are seconds; a period of 0 runs it once.
 */
public abstract class ClsAsyncTask implements Runnable {
    final long mDelay;
    /**
     * Any period of 0 or less schedules a single run; a positive period repeats.
     */
    final long mPeriod;
    final TimeUnit mUnit;

    public ClsAsyncTask() {
        this(0, 0, TimeUnit.SECONDS);
    }

    public ClsAsyncTask(long delay, long period) {
        this(delay, period, TimeUnit.SECONDS);
    }

    public ClsAsyncTask(long delay, long period, TimeUnit unit) {
        mDelay = delay;
        mPeriod = period;
        mUnit = unit;
    }

    @Override
    public abstract void run();
}
