/*
 * Owns the storage pipeline for one data type. It creates the disk helper, cleaner, reporter and
 * persistent buffer for that type and passes itself to them as their observer, so flush,
 * report-timer and retry-delete events all come back here. consume pushes each log into the
 * persistent buffer and starts the report timer. When the timer fires, the buffer is flushed and
 * reset, and the logs that failed to flush, held briefly in memory, are handed to the reporter.
 * Synchronized counters track received, failed and deleted logs until a caller reads and resets
 * them.
 */
package com.bytedance.frameworks.baselib.cls.data;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.report.ClsReportItem;
import com.bytedance.frameworks.baselib.cls.report.ClsReportLogReporter;
import com.bytedance.frameworks.baselib.cls.report.IReportEventObserver;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class ClsDataConsumer implements IFlushFileObserver, IReportEventObserver, IRetryFileDeleteObserver {

    private static final String TAG = ClsDataConsumer.class.getSimpleName();
    private static final int MAX_MEMORY_LOGITEMS = 10;

    private final Context mContext;
    private final ClsDataCleaner mClsDataCleaner;
    private final ClsReportLogReporter mClsLogReporter;
    private final ClsPersistentBuffer mClsPersistentBuffer;
    /**
     * Holds at most MAX_MEMORY_LOGITEMS items from failed flushes. When it is full the oldest is
     * dropped before the new one is added, so an eleventh failure evicts the first.
     */
    private final LinkedList<ClsReportItem> mFlushFailedLogBuffer = new LinkedList<>();
    private final DiskStorageHelper mDiskStorageHelper;
    private final ClsDataType mClsDataType;

    private int mReceivedLogCount = 0;
    private int mFailedLogCount = 0;
    private int mDeleteLogCount = 0;

    protected ClsDataConsumer(ClsDataType type) {
        Logger.d(TAG, "new consumer");

        mContext = Cls.getClsDepend().getContext();
        mClsDataType = type;
        mDiskStorageHelper = new DiskStorageHelper(type);
        // The two -1 values are the retrieve-only limits, which the factory ignores for COMMON and
        // REALTIME.
        mClsDataCleaner = ClsDataCleaner.Factory(type, mContext, mDiskStorageHelper, this,-1,-1);
        mClsLogReporter = ClsReportLogReporter.Factory(type, mContext, mDiskStorageHelper, this);
        mClsPersistentBuffer = ClsPersistentBuffer.Factory(type, mDiskStorageHelper, this);
    }

    @Override
    public void onFlushFailed(ByteBuffer byteBuffer) {
        Logger.d(TAG, "mmap buffer flush failed");
        ClsReportItem item = ClsReportItem.deserializeMemory(byteBuffer,mClsDataType);
        if (item == null) {
            return;
        }

        if (mFlushFailedLogBuffer.size() >= MAX_MEMORY_LOGITEMS) {
            Logger.d(TAG, "flush failed memory full, poll");
            mFlushFailedLogBuffer.poll();
        }
        mFlushFailedLogBuffer.add(item);
    }

    @Override
    public void onFlushSucceed(ClsPersistentBuffer.FlushReason flushReason) {
        Logger.d(TAG, "mmap buffer flush succeed");
        // Flush-directory cleanup runs only in the main process, the same process in which the
        // cleaner schedules its own sweeps.
        if (!ProcessUtils.isMainProcess(mContext)) {
            return;
        }

        mClsDataCleaner.tryClearExpiredFlushFiles();
    }

    public synchronized void consume(ClsDataWrapper clsDataWrapper) {
        mReceivedLogCount++;
        mClsPersistentBuffer.push(clsDataWrapper);
        mClsLogReporter.startReportTimer();
    }

    @Override
    public int onRetryFileDeleted(String fileName) {
        return mClsLogReporter.deleteRetryMapItem(fileName);
    }

    @Override
    public void onReportTimeout() {
        // Any flush error is swallowed so that the buffer is still reset and the failed-flush
        // items are still reported. If the reset returns false, the buffer is reallocated with
        // reason MMAP_RESET_FAIL.
        try {
            mClsPersistentBuffer.flush(ClsPersistentBuffer.FlushReason.REPORT_TIMER);
        } catch (Throwable ignore) {}
        if(!mClsPersistentBuffer.resetByteBuffer()){
            mClsPersistentBuffer.reallocateByteBuffer(DiskStorageHelper.DeleteFileReason.MMAP_RESET_FAIL);
        }

        mClsLogReporter.reportFlushedFailedBuffer(mFlushFailedLogBuffer);
    }

    @Override
    public void onFlushMoveToRetryDir() {
        mClsDataCleaner.tryClearExpiredRetryFile();
    }

    @Override
    public ClsPersistentBuffer.ByteBufferType getByteBufferType() {
        return mClsPersistentBuffer.mByteBufferType;
    }

    public void clearFlushAndRetryDir() {
        mDiskStorageHelper.clearFlushAndRetryDir(mContext);
    }

    /**
     * Reading and zeroing under the same lock as consume means that no count added between the
     * read and the reset is lost.
     */
    public synchronized int getAndResetReceivedLogCount() {
        int result = mReceivedLogCount;
        mReceivedLogCount = 0;
        return result;
    }

    public synchronized void recordDiscardLogCount(int logCount, boolean failed) {
        if(failed) {
            mFailedLogCount += logCount;
        } else {
            mDeleteLogCount += logCount;
        }
    }

    public synchronized int getAndResetFailedLogCount() {
        int result = mFailedLogCount;
        mFailedLogCount = 0;
        return result;
    }

    public synchronized int getAndResetDeleteLogCount() {
        int result = mDeleteLogCount;
        mDeleteLogCount = 0;
        return result;
    }

}
