/*
 * Single entry point that sends serialized logs to per-type consumers after sampling. Until the
 * sample config is ready, incoming logs wait in a bounded queue, and onSampleConfigReady replays
 * them in order; after that, each log is sampled and passed straight through. Consumers are
 * created lazily on the first sampled log of their type. Internal logs are only queued when
 * reported and go out with the next consumed log, through the COMMON consumer. The remaining
 * methods forward cleanup and counter requests to whichever consumers exist.
 */
package com.bytedance.frameworks.baselib.cls.data;

import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.config.sample.ClsSampleConfigManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAppMonitor;
import com.bytedance.frameworks.baselib.cls.utils.DataProcessUtils;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.util.LinkedList;

import org.json.JSONObject;

public class ClsDataProcessor implements ISampleConfigObserver {

    private static final String TAG = ClsDataProcessor.class.getSimpleName();

    private final LinkedList<ClsDataWrapper> mTempLogBuffer = new LinkedList<>();
    private final LinkedList<ClsDataWrapper> mClsInternalLogBuffer = new LinkedList<>();
    private static final int MAX_BUFFER_SIZE = 1000;
    private static final int MAX_INTERNAL_LOG_SIZE = 100;

    /**
     * Both stay null until a log of that type passes sampling, so every forwarding method below
     * checks for null first.
     */
    private ClsDataConsumer mCommonDataConsumer;
    private ClsDataConsumer mRealTimeDataConsumer;

    private ClsDataProcessor() {
        ClsSampleConfigManager.inst().registerSampleConfigObserver(this);
        ClsAppMonitor.inst().init(Cls.getClsDepend().getContext());
    }

    private static volatile ClsDataProcessor sClsDataProcessor = null;

    /**
     * Double-checked locking on the class with a volatile field creates a single instance. Its
     * constructor registers it for sample-config readiness and initializes the app monitor.
     */
    public static ClsDataProcessor inst() {
        if (null == sClsDataProcessor) {
            synchronized (ClsDataProcessor.class) {
                if (null == sClsDataProcessor) {
                    sClsDataProcessor = new ClsDataProcessor();
                }
            }
        }
        return sClsDataProcessor;
    }

    public synchronized void processInput(ClsDataWrapper clsDataWrapper) {
        // A wrapper whose build failed carries null data and is dropped here before it can be
        // queued.
        if (clsDataWrapper == null || clsDataWrapper.serializedData() == null || clsDataWrapper.serializedData().length == 0) {
            Logger.e(TAG, "Failed to serialize log");
            return;
        }

        if (!ClsSampleConfigManager.inst().isConfigReady()) {
            Logger.d("sample config not ready, save to temp buffer");
            // The queue holds at most MAX_BUFFER_SIZE entries. The oldest is dropped first.
            if (mTempLogBuffer.size() >= MAX_BUFFER_SIZE) {
                mTempLogBuffer.poll();
            }
            mTempLogBuffer.offer(clsDataWrapper);

        } else {
            consumeData(clsDataWrapper);
        }
    }

    @Override
    public synchronized void onSampleConfigReady() {
        Logger.d(TAG, "sample config ready, start consumer, temp log size " + mTempLogBuffer.size());

        // The whole drain runs under this object's lock, so processInput cannot add to the queue
        // during the iteration. Logs that fail sampling during the replay are dropped along with
        // the rest when the queue is cleared.
        for (ClsDataWrapper clsDataWrapper : mTempLogBuffer) {
            consumeData(clsDataWrapper);
        }

        mTempLogBuffer.clear();
    }

    private synchronized void consumeData(ClsDataWrapper clsDataWrapper) {
        if (!ClsSampleConfigManager.inst().isHitSample(clsDataWrapper)) {
            Logger.d(TAG, "not hit sample, ignore " + clsDataWrapper.logType());
            return;
        }

        // Any type other than COMMON, including RETRIEVE, goes to the REALTIME consumer.
        if (clsDataWrapper.dataType() == ClsDataType.COMMON) {
            if (mCommonDataConsumer == null) {
                mCommonDataConsumer = new ClsDataConsumer(ClsDataType.COMMON);
            }
            mCommonDataConsumer.consume(clsDataWrapper);
        } else {
            if (mRealTimeDataConsumer == null) {
                mRealTimeDataConsumer = new ClsDataConsumer(ClsDataType.REALTIME);
            }
            mRealTimeDataConsumer.consume(clsDataWrapper);
        }

        Logger.d(TAG, "consume internal log " + mClsInternalLogBuffer.size());
        for (ClsDataWrapper dataWrapper : mClsInternalLogBuffer) {
            if (!ClsSampleConfigManager.inst().isHitSample(dataWrapper)) {
                Logger.d(TAG, "not hit sample, ignore " + dataWrapper.logType());
                continue;
            }
            // Internal logs need the COMMON consumer. If none exists yet, the method returns
            // before clearing, so they stay queued for a later call, and any already skipped for
            // sampling are checked again then.
            if (mCommonDataConsumer == null) {
                return;
            }

            mCommonDataConsumer.consume(dataWrapper);
        }

        mClsInternalLogBuffer.clear();
    }

    /**
     * Only queues the log as a COMMON wrapper with no API filter; nothing is sent until
     * consumeData next runs for any log.
     */
    public synchronized void reportClsInternalLog(JSONObject contentData, String logType) {
        ClsDataWrapper clsDataWrapper = new ClsDataWrapper(DataProcessUtils.transJsonToBytes(contentData), logType, ClsDataType.COMMON, null);
        if (clsDataWrapper.serializedData() == null) {
            return;
        }

        // At most MAX_INTERNAL_LOG_SIZE entries are kept.
        if (mClsInternalLogBuffer.size() >= MAX_INTERNAL_LOG_SIZE) {
            mClsInternalLogBuffer.poll();
        }
        mClsInternalLogBuffer.offer(clsDataWrapper);
    }

    public void clearFlushAndRetryDir() {
        if (mCommonDataConsumer != null) {
            mCommonDataConsumer.clearFlushAndRetryDir();
        }

        if (mRealTimeDataConsumer != null) {
            mRealTimeDataConsumer.clearFlushAndRetryDir();
        }
    }

    /**
     * Returns 0 when the type has no consumer, whereas the failed and deleted getters below return
     * -1 in that case.
     */
    public int getAndResetReceivedLogCount(ClsDataType type) {
        if (type == ClsDataType.COMMON && mCommonDataConsumer != null) {
            return mCommonDataConsumer.getAndResetReceivedLogCount();
        }

        if (type == ClsDataType.REALTIME && mRealTimeDataConsumer != null) {
            return mRealTimeDataConsumer.getAndResetReceivedLogCount();
        }

        return 0;
    }

    public void recordDiscardLogCount(int logCount,boolean failed, ClsDataType type, DiskStorageHelper.DeleteFileReason reason) {
        // Successful reports, non-positive counts and the RETRIEVE type are not recorded.
        if (reason == DiskStorageHelper.DeleteFileReason.REPORT_SUCCESS) {
            return;
        }

        if (logCount <= 0) {
            return;
        }

        switch (type) {
            case REALTIME:
                if (mRealTimeDataConsumer != null) {
                    mRealTimeDataConsumer.recordDiscardLogCount(logCount,failed);
                }
                break;
            case COMMON:
                if (mCommonDataConsumer != null) {
                    mCommonDataConsumer.recordDiscardLogCount(logCount,failed);
                }
                break;
        }
    }

    public int getAndResetFailedLogCount(ClsDataType type) {
        switch (type) {
            case COMMON:
                if (mCommonDataConsumer != null) {
                    return mCommonDataConsumer.getAndResetFailedLogCount();
                }
                break;
            case REALTIME:
                if (mRealTimeDataConsumer != null) {
                    return mRealTimeDataConsumer.getAndResetFailedLogCount();
                }
                break;
        }
        return -1;
    }

    public int getAndResetDeleteLogCount(ClsDataType type) {
        switch (type) {
            case COMMON:
                if (mCommonDataConsumer != null) {
                    return mCommonDataConsumer.getAndResetDeleteLogCount();
                }
                break;
            case REALTIME:
                if (mRealTimeDataConsumer != null) {
                    return mRealTimeDataConsumer.getAndResetDeleteLogCount();
                }
                break;
        }
        return -1;
    }

}
