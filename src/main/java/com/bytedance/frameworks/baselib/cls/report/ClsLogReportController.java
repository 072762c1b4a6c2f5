/*
 * Decides whether the next log report may be sent, based on requests still in flight and on recent
 * network failures. Callers call incrementReportingCnt when they send a request,
 * onLogReportCompleted when it finishes, and isReportEnabled before sending again. After a
 * failure, sending is held back until the last failure time plus a delay taken from a per-type
 * table plus the base interval has passed. Any success clears this backoff.
 */
package com.bytedance.frameworks.baselib.cls.report;

import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpResponse;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ClsLogReportController {
    private static final String TAG = "ClsLogReportController";

    private static final int MAX_DELAY_COUNT = 5;

    /**
     * Delay in seconds, indexed by the count of consecutive failures; the count is incremented
     * before the lookup, so index 0 is never read and indices 1..5 match MAX_DELAY_COUNT.
     */
    private static final int[] REALTIME_DELTA_DELAY_TIME = {0, 0, 5, 15, 45, 135};

    private static final int[] COMMON_DELTA_DELAY_TIME = {0, 0, 10, 60, 120, 240};

    private final AtomicInteger mNetFailCount = new AtomicInteger(0);

    private final AtomicInteger mReportDelayTime = new AtomicInteger(0);

    private final AtomicLong mLastNetFailTime = new AtomicLong(0);

    /**
     * Added directly to millisecond timestamps in isReportEnabled, so it is in milliseconds.
     */
    private int mReportInterval;

    // whether to enter delayed report
    private final AtomicBoolean mIsDelayReport = new AtomicBoolean(false);

    private final AtomicInteger mReportingRequestCnt = new AtomicInteger(0);

    private final int[] mDeltaDelayTime;

    ClsLogReportController(ClsDataType dataType, int reportInterval) {
        if (dataType == ClsDataType.COMMON) {
            mDeltaDelayTime = COMMON_DELTA_DELAY_TIME;
        } else {
            mDeltaDelayTime = REALTIME_DELTA_DELAY_TIME;
        }
        mReportInterval = reportInterval;
    }

    void onLogReportCompleted(HttpResponse response) {
        // The guard keeps the counter from going negative if a completion arrives without a
        // matching increment.
        if (mReportingRequestCnt.get() > 0) {
            mReportingRequestCnt.decrementAndGet();
            Logger.d(TAG, "report completed, current reporting cnt " + mReportingRequestCnt.get());
        }

        // Any positive status code counts as a completed exchange and clears the backoff; only a
        // null response or a non-positive code counts as a failure.
        if (response != null && response.getStatusCode() > 0) {
            Logger.d(TAG, "report success, reset");
            mNetFailCount.set(0);
            mReportDelayTime.set(0);
            mLastNetFailTime.set(0);
            mIsDelayReport.set(false);
        } else {
            mNetFailCount.incrementAndGet();
            // After five failures the delay stays at its last value, e.g. for COMMON the 3rd
            // failure gives 60 s and the 6th onward stay at 240 s.
            if (mNetFailCount.get() <= MAX_DELAY_COUNT) {
                mReportDelayTime.set(mDeltaDelayTime[mNetFailCount.get()]);
            }

            mLastNetFailTime.set(System.currentTimeMillis());
            mIsDelayReport.set(true);
            Logger.d(TAG, "report fail, cnt : " + mNetFailCount + ", delta time " + mReportDelayTime);
        }
    }

    boolean isReportEnabled() {
        if (!ClsConfigManager.inst().enableCLsSdk()) {
            Logger.d(TAG, "settings config disable config");
            return false;
        }

        // Only one request may be in flight at a time.
        if (mReportingRequestCnt.get() > 0) {
            Logger.d(TAG, "report disable, current reporting cnt " + mReportingRequestCnt.get());
            return false;
        }

        if (mIsDelayReport.get()) {
            // Example: the 3rd COMMON failure at time T with a 60000 ms interval allows sending
            // only after T + 60000 + 60000.
            return System.currentTimeMillis() >
                    (mLastNetFailTime.get() +
                            (mReportDelayTime.get() * 1000L) + mReportInterval);
        }

        return true;
    }

    void resetReportInterval(int newInterval) {
        // Non-positive values are ignored, so the interval stays positive.
        if (newInterval > 0) {
            mReportInterval = newInterval;
        }
    }

    void incrementReportingCnt() {
        mReportingRequestCnt.incrementAndGet();
    }
}
