/*
 * Singleton hub for retrieve logs. init builds one DiskStorageHelper and shares it with a cleaner,
 * a reporter and a persistent buffer, then registers this object with the retrieve task manager.
 * init must run before writeLog or a task callback, because those fields are null until then.
 * writeLog pushes entries into the buffer, and each successful flush asks the cleaner to prune
 * files. A retrieve task first flushes the buffer for its time window and then has the reporter
 * upload the matching files. Received, failed and deleted log counts accumulate until a
 * getAndReset method reads and zeroes them.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.ClsLogConfig;
import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.data.ClsDataCleaner;
import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsDataWrapper;
import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;
import com.bytedance.frameworks.baselib.cls.data.IFlushFileObserver;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * CLS 原日志的中转处理。负责写入原日志，处理收到的补报任务。
 */
public class ClsRetrieveLogProcessor implements IFlushFileObserver, IRetrieveTaskObserver {

    private static final String TAG = "ClsRetrieveLogProcessor";

    /**
     * volatile lets the double-checked locking in inst publish a fully constructed instance to
     * other threads.
     */
    private static volatile ClsRetrieveLogProcessor sClsRetrieveLogProcessor;

    private Context mContext;
    private ClsPersistentBuffer mRetrievePersistentBuffer;
    private volatile DiskStorageHelper mDiskStorageHelper;
    private ClsDataCleaner mClsRetrieveDataCleaner;
    private ClsRetrieveLogReporter mLogReporter;

    private int mReceivedLogCount = 0;
    private int mFailedLogCount = 0;
    private int mDeleteLogCount = 0;

    public static ClsRetrieveLogProcessor inst() {
        if (sClsRetrieveLogProcessor == null) {
            synchronized (ClsRetrieveLogProcessor.class) {
                if (sClsRetrieveLogProcessor == null) {
                    sClsRetrieveLogProcessor = new ClsRetrieveLogProcessor();
                }
            }
        }
        return sClsRetrieveLogProcessor;
    }

    public void init(ClsLogConfig config) {
        mDiskStorageHelper = new DiskStorageHelper(ClsDataType.RETRIEVE);
        mContext = config.getContext();

        // Integer division turns the directory budget into a file count. For example, a 10 MB
        // budget gives 10485760 / 65536 = 160 files, and any remainder is dropped.
        int maxSingleFileCount = config.getMaxDirSize() /
                ClsRetrievePersistentBuffer.getMaxRetrieveDataSize();
        // Converts hours to milliseconds in int arithmetic. For example, 24 hours gives
        // 86,400,000; the result stays within int range only up to 596 hours.
        int persistentFileExpTime = config.getFileExpHours() * 3600 * 1000;
        mClsRetrieveDataCleaner = ClsDataCleaner.Factory(ClsDataType.RETRIEVE, mContext,
                mDiskStorageHelper, null, maxSingleFileCount, persistentFileExpTime);
        mLogReporter = new ClsRetrieveLogReporter(mContext, mDiskStorageHelper);
        mRetrievePersistentBuffer =
                ClsPersistentBuffer.Factory(ClsDataType.RETRIEVE,
                        mDiskStorageHelper, this);
        // Registering this object makes the task manager call onReceivedRetrieveTask when a
        // retrieve task arrives.
        ClsRetrieveTaskManager.inst().init(mContext, this);
    }

    public void writeLog(ClsDataWrapper dataItem) {
        if (!ClsConfigManager.inst().enableCLsSdk()) {
            return;
        }
        // Counted before the push, so the figure reflects entries accepted while the SDK is
        // enabled, whatever happens inside the buffer.
        mReceivedLogCount++;
        mRetrievePersistentBuffer.push(dataItem);
    }

    @Override
    public void onFlushFailed(ByteBuffer flushFileBuffer) {
        Logger.e(TAG, "mmap flush failed");
    }

    @Override
    public void onFlushSucceed(ClsPersistentBuffer.FlushReason reason) {
        // Every successful flush adds a file, so cleaning is triggered at that point to keep the
        // directory within its count and age limits.
        mClsRetrieveDataCleaner.tryClearExpiredFiles();
    }

    @Override
    public void onReceivedRetrieveTask(long startTime, long endTime, long taskId,
                                       RetrieveTaskMode reportType) {
        Logger.d(TAG, "onReceivedRetrieveTask " + taskId);
        if (!ClsConfigManager.inst().enableCLsSdk()) {
            return;
        }
        // The flush must come first so that in-memory logs inside the window land in a flush file
        // before the reporter scans the flush directory.
        mRetrievePersistentBuffer.flushRetrieveBuffer(startTime, endTime);
        mLogReporter.tryReportRetrieveLog(startTime, endTime, taskId, reportType);
    }

    public void clearFlushAndRetryDir() {
        // These accessors return -1 before init, or when the file list or directory cannot be
        // obtained, so callers can tell "unknown" from zero.
        if (mDiskStorageHelper == null) {
            return;
        }
        mDiskStorageHelper.clearFlushAndRetryDir(mContext);
    }

    public int getFlushFileCount() {
        if (mDiskStorageHelper == null) {
            return -1;
        }
        File[] flushFiles = mDiskStorageHelper.getFlushFileList();
        return (flushFiles == null) ? -1 : flushFiles.length;
    }

    public long getFlushFileSize() {
        if (mDiskStorageHelper == null) {
            return -1;
        }
        File flushDir = mDiskStorageHelper.getFlushDir(mContext);
        return (flushDir == null) ? -1 : DiskStorageHelper.getDirectorySize(flushDir, false);
    }

    public int getPersistentFileCount() {
        if (mDiskStorageHelper == null) {
            return -1;
        }
        return mDiskStorageHelper.getPersistentFileCount();
    }

    public long getPersistentFileSize() {
        if (mDiskStorageHelper == null) {
            return -1;
        }
        return mDiskStorageHelper.getPersistentFileSize();
    }

    public void recordDiscardLogCount(int count, boolean sendFailed,
                                      ClsDataType clsDataType,
                                      DiskStorageHelper.DeleteFileReason deleteFileReason) {
        // Only retrieve-type discards are counted, and deletions after a successful report are not
        // losses. Zero or negative counts are ignored; sendFailed decides whether the count goes
        // to the failed or the deleted total.
        if (clsDataType != ClsDataType.RETRIEVE) {
            return;
        }
        if (deleteFileReason == DiskStorageHelper.DeleteFileReason.REPORT_SUCCESS) {
            return;
        }
        if (count > 0) {
            if (sendFailed) {
                mFailedLogCount += count;
            } else {
                mDeleteLogCount += count;
            }
        }
    }

    /**
     * Read-and-zero: each call returns what accumulated since the previous call, for periodic
     * metric reporting.
     */
    public int getAndResetReceivedLogCount() {
        int count = mReceivedLogCount;
        mReceivedLogCount = 0;
        return count;
    }

    public int getAndResetFailedLogCount() {
        int count = mFailedLogCount;
        mFailedLogCount = 0;
        return count;
    }

    public int getAndResetDeleteLogCount() {
        int count = mDeleteLogCount;
        mDeleteLogCount = 0;
        return count;
    }

}
