/*
 * Drives periodic upload of persisted log files and decides what happens to each file after an
 * upload attempt. A repeating task on the IO task manager calls reportLog. reportLog does nothing
 * while mLogReportController has reporting disabled; otherwise it sends flush files and then retry
 * files, each only in the main process. After an upload, processAfterReportInternal deletes files
 * that succeeded, moves failed first-attempt files into the retry directory, and deletes retry
 * files past MAX_RETRY_COUNT. mFileRetryCountMap, keyed by retry file name, links these steps, and
 * server drop commands stretch the timer through resetReportTask.
 */
package com.bytedance.frameworks.baselib.cls.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.config.IServerConfigObserver;
import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer;
import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer.ByteBufferType;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper.DeleteFileReason;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpResponse;
import com.bytedance.frameworks.baselib.cls.retrive.RetrieveTaskMode;
import com.bytedance.frameworks.baselib.cls.utils.ClsAppMonitor;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.IAppMonitorObserver;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class ClsReportLogReporter extends ClsLogReporter implements IServerConfigObserver, IAppMonitorObserver {

    /**
     * Per-file retry state; a new record has count 1 and time 0, so its first retry wait is
     * measured from the epoch and has already passed.
     */
    static class RetryRecord {
        long mLastRetryTime = 0;
        int mRetryCount = 1;
    }

    private static final String TAG = "ClsReportLogReporter";
    /**
     * -1 until resetReportTask first runs, so the first reset always takes effect.
     */
    private int mCurrentEffectingInterval = -1;//单位：毫秒
    /**
     * -1 means no server drop command is in effect; otherwise it holds the stretched interval
     * currently applied.
     */
    protected int mServerDropedReportInterval = -1;//单位：毫秒
    private boolean mTimerStarted = false;

    private ClsAsyncTask mLogReportLoopTask;
    private final int mMinServerDropedReportInterval;
    private final int mMaxServerDropedReportInterval;
    private final ClsLogReportController mLogReportController;
    private final IReportEventObserver mReportEventObserver;
    /**
     * Held only in memory; reportRetryFiles rebuilds it from retry file names after a process
     * restart.
     */
    private final Map<String, RetryRecord> mFileRetryCountMap = new HashMap<>();
    /**
     * Indexed by RetryRecord.mRetryCount, which runs from 1 to MAX_RETRY_COUNT while a file is
     * still retried, so entries up to index 5 are read.
     */
    private final int[] mRetryIntervals;//单位：秒
    /**
     * Set once the first reportRetryFiles pass has seeded mFileRetryCountMap.
     */
    private boolean isRetryCountMapInit = false;
    protected int mReportInterval;//单位：毫秒

    private static final int MAX_RETRY_COUNT = 5;//最大重试次数

    public ClsReportLogReporter(Context context,
                                DiskStorageHelper diskStorageHelper,
                                int reportInterval,
                                int reportFileThreshold,
                                IReportEventObserver reportEventObserver,
                                ClsDataType clsDataType,
                                String reportPath,
                                int maxReportBodyBytes,
                                int[] retryIntervals,
                                int minServerDropedReportInterval,
                                int maxServerDropedReportInterval) {
        super(context, diskStorageHelper, reportFileThreshold, clsDataType, reportPath, maxReportBodyBytes);
        mReportEventObserver = reportEventObserver;
        mRetryIntervals = retryIntervals;
        mReportInterval = reportInterval;

        ClsConfigManager.inst().registerConfigObserver(this);
        mLogReportController = new ClsLogReportController(clsDataType, mReportInterval);
        ClsAppMonitor.inst().registerAppMonitorObserver(this);
        mMinServerDropedReportInterval = minServerDropedReportInterval;
        mMaxServerDropedReportInterval = maxServerDropedReportInterval;
    }

    /**
     * Later calls return at once. The first tick fires mReportInterval ms after posting and then
     * repeats at that period.
     */
    public synchronized void startReportTimer() {
        if (mTimerStarted) {
            return;
        }
        mTimerStarted = true;
        Log.e(TAG, "startReportTimer " + mClsDataType);
        mLogReportLoopTask = new ClsAsyncTask(mReportInterval, mReportInterval, TimeUnit.MILLISECONDS) {
            @Override
            public void run() {
                Logger.d(TAG, "log reporter timeout " + mClsDataType);
                reportLog();
            }
        };
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mLogReportLoopTask);
    }

    private void reportLog() {
        if (!mLogReportController.isReportEnabled()) {
            Logger.d(TAG, "log report disable");
            return;
        }

        Logger.d(TAG, "log report enable " + Thread.currentThread().getName());

        reportFlushFiles();
        reportRetryFiles();
    }

    private void reportFlushFiles() {
        if (mReportEventObserver != null) {
            // The observer is told of every tick, even in non-main processes where no flush file
            // is sent.
            mReportEventObserver.onReportTimeout();
        }
        //只在主进程上报flush文件
        if (ProcessUtils.isMainProcess(mContext)) {
            reportFlushFilesInternal(ClsLogReporter.ReportReason.LOOP);
        }
    }

    /**
     * 对flush文件目录中的文件进行遍历上报
     */
    private void reportFlushFilesInternal(ReportReason reportReason) {
        File[] fileListToFlush = mDiskStorageHelper.getFlushFileList();
        if (fileListToFlush == null || fileListToFlush.length < 1) {
            return;
        }

        List<File> fileList = Arrays.asList(fileListToFlush);
        // Case-insensitive name order, so files are sent in the order their names sort.
        Collections.sort(fileList, (o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName()));

        ByteBufferType byteBufferType = ByteBufferType.UNKNOWN;
        if (mReportEventObserver != null) {
            byteBufferType = mReportEventObserver.getByteBufferType();
        }
        reportFileInternal(fileList, false, reportReason, 0, RetrieveTaskMode.NONE, byteBufferType);
    }

    /**
     * Takes cached items from the front while their summed totalBytes stays within
     * mMaxReportBodyBytes, reports them as one MEMORY batch and removes them from the caller's
     * list, which is modified in place. Example: with a 100-byte limit and items of 40, 50 and 30
     * bytes, the 40 and 50 are sent (90 bytes) and the 30 stays for a later call.
     */
    public void reportFlushedFailedBuffer(List<ClsReportItem> cachedItemList) {
        long startDeserializeMemoryItemTime = System.currentTimeMillis();

        List<ClsReportItem> itemListToReport = new ArrayList<>();
        int itemListTotalBytes = 0;
        for (ClsReportItem clsReportItem : cachedItemList) {
            if ((itemListTotalBytes + clsReportItem.getTotalBytes()) <= mMaxReportBodyBytes) {
                itemListTotalBytes += clsReportItem.getTotalBytes();
                itemListToReport.add(clsReportItem);
            } else {
                // Stops at the first item that does not fit, keeping order even if a later,
                // smaller item would fit.
                break;
            }
        }

        if (itemListToReport.size() > 0) {
            ByteBufferType byteBufferType = ByteBufferType.UNKNOWN;
            if (mReportEventObserver != null) {
                byteBufferType = mReportEventObserver.getByteBufferType();
            }
            reportInternal(itemListToReport,
                    false,
                    startDeserializeMemoryItemTime,
                    LogSource.MEMORY,
                    ReportReason.LOOP,
                    0,
                    RetrieveTaskMode.NONE,
                    byteBufferType);
        }

        // Reported items are removed from the caller's list by identity.
        for (ClsReportItem clsReportItem : itemListToReport) {
            cachedItemList.remove(clsReportItem);
        }
    }

    private void reportRetryFiles() {
        if (!ProcessUtils.isMainProcess(mContext)) {
            return;
        }

        //对retry文件进行上报
        //注意，retry文件需要保证按照创建顺序进行上报。
        File[] retryFileList = mDiskStorageHelper.getRetryFileList();
        if (retryFileList == null || retryFileList.length <= 0) {
            return;
        }

        List<File> retryList = Arrays.asList(retryFileList);
        Collections.sort(retryList, (o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName()));

        //进程重启时，需要通过文件名恢复mFileRetryCountMap.
        if (!isRetryCountMapInit) {
            isRetryCountMapInit = true;
            for (File file : retryList) {
                if (file != null && file.exists() && !TextUtils.isEmpty(file.getName())) {
                    RetryRecord retryRecord = new RetryRecord();
                    // Every retry file found gets a fresh record of count 1 and time 0, so each is
                    // due at once; putIfAbsent keeps any record that moveToRetryDir has already
                    // made in this process.
                    mFileRetryCountMap.putIfAbsent(file.getName(), retryRecord);
                }
            }
        }

        List<File> fileListToRetry = new ArrayList<>();
        for (File file : retryList) {
            if (file == null || !file.exists() || TextUtils.isEmpty(file.getName())) {
                continue;
            }

            RetryRecord retryRecord = mFileRetryCountMap.get(file.getName());
            // A retry file that appeared after the seeding pass without going through
            // moveToRetryDir has no record and is deleted.
            if (retryRecord == null) {
                DiskStorageHelper.deleteFile(file, mClsDataType, DeleteFileReason.NO_RETRY_RECORD, true);
            } else if (retryRecord.mRetryCount > MAX_RETRY_COUNT) {
                mFileRetryCountMap.remove(file.getName());
                DiskStorageHelper.deleteFile(file, mClsDataType, DeleteFileReason.REACH_RETRY_THRESHOLD, true, MAX_RETRY_COUNT);
            } else {
                // Example: a record with count 2 last retried at T becomes due at T plus
                // mRetryIntervals[2] seconds, converted to ms. Files still in mReportingFiles are
                // skipped so that one upload is not sent twice.
                if ((retryRecord.mLastRetryTime + mRetryIntervals[retryRecord.mRetryCount] * 1000L) <= System.currentTimeMillis()) {
                    if (!mReportingFiles.contains(file)) {
                        Logger.d(TAG, "report file " + file.getName() + " retryCount " + retryRecord.mRetryCount);
                        fileListToRetry.add(file);
                    }
                }
            }

        }

        ByteBufferType byteBufferType = ByteBufferType.UNKNOWN;
        if (mReportEventObserver != null) {
            byteBufferType = mReportEventObserver.getByteBufferType();
        }
        // isRetry=true sends failures in processAfterReportInternal to the retry branch rather
        // than to a second move.
        reportFileInternal(fileListToRetry, true, ReportReason.LOOP, 0, RetrieveTaskMode.NONE, byteBufferType);
    }

    /**
     * Runs after each upload with the files it covered. On failure, first-attempt files are moved
     * to the retry directory, and retry files stay where they are unless their count exceeds
     * MAX_RETRY_COUNT, in which case they are deleted. On HTTP 200, every file is deleted and its
     * retry record dropped. Each file leaves mReportingFiles only after this handling, and then
     * the metrics are completed and sent.
     */
    @Override
    protected void processAfterReportInternal(HttpResponse response, List<File> reportingFileList, boolean isRetry, ClsReportMetrics metrics) {
        //日志上报完成后，文件的清理逻辑
        metrics.mCollectLogStart = System.currentTimeMillis();
        // A null response and any status other than 200 both count as failure.
        if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            //上传给日志服务器失败
            for (File file : reportingFileList) {
                if (file == null) {
                    continue;
                }
                if (isRetry) {
                    RetryRecord retryRecord = mFileRetryCountMap.get(file.getName());
                    if (retryRecord != null) {
                        if (retryRecord.mRetryCount > MAX_RETRY_COUNT) {
                            DiskStorageHelper.deleteFile(file, mClsDataType, DeleteFileReason.REACH_RETRY_THRESHOLD, true, retryRecord.mRetryCount - 1);
                            mFileRetryCountMap.remove(file.getName());
                        }
                    } else {
                        DiskStorageHelper.deleteFile(file, mClsDataType, DeleteFileReason.NO_RETRY_RECORD, true);
                    }
                } else {
                    moveToRetryDir(file);
                }
                mReportingFiles.remove(file);
            }
        } else {
            //日志上报成功时，需要删除retry文件对应的mFileRetryCountMap。
            for (File file : reportingFileList) {
                if (file == null) {
                    continue;
                }
                int retryCountBeforeReport = 0;
                if (isRetry) {
                    RetryRecord retryRecord = mFileRetryCountMap.get(file.getName());
                    if (retryRecord != null) {
                        retryCountBeforeReport = retryRecord.mRetryCount;
                        mFileRetryCountMap.remove(file.getName());
                    }
                }
                //先删除文件，再从mReportingFiles中删除文件。
                DiskStorageHelper.deleteFile(file, mClsDataType, DeleteFileReason.REPORT_SUCCESS, isRetry, retryCountBeforeReport - 1);
                mReportingFiles.remove(file);
            }
        }

        metrics.mIsRetry = isRetry;
        collectAndSendReportLog(metrics, response);
    }

    private void moveToRetryDir(File file) {
        if (file != null && file.exists()) {
            // The new name is the current time in ms, a move-to-retry tag, a random UUID and the
            // flush suffix, so name sorting in reportRetryFiles follows move order and names
            // practically never collide.
            StringBuffer sb = new StringBuffer();
            sb.append(System.currentTimeMillis())
                    .append("_")
                    .append(ClsPersistentBuffer.getFileAndProcessTag(ClsPersistentBuffer.FlushReason.MOVE_TO_RETRY.mValue))
                    .append("_")
                    .append(UUID.randomUUID().toString())
                    .append(ClsPersistentBuffer.getFlushFileSuffix());

            String fileName = sb.toString();
            File retryFile = new File(mDiskStorageHelper.getRetryDir(mContext), fileName);
            if (retryFile.exists()) {
                //retry文件中已经存在该文件，不应该出现这种情况
                Logger.d(TAG, "retry file exists");
                DiskStorageHelper.deleteFile(retryFile, mClsDataType, DeleteFileReason.UNEXPECTED_FILE, true);
            }

            // On success the record is keyed by the new name, which is the name reportRetryFiles
            // looks up; if the rename fails, the source file is deleted.
            boolean moveToRetryResult = file.renameTo(new File(mDiskStorageHelper.getRetryDir(mContext), fileName));
            if (moveToRetryResult) {
                mFileRetryCountMap.put(fileName, new RetryRecord());
                Logger.d(TAG, "move to retry " + fileName);
            } else {
                DiskStorageHelper.deleteFile(file, mClsDataType, DeleteFileReason.MOVE_TO_RETRY_FAIL, false);
            }
            // The observer is notified whether or not the rename worked.
            if (mReportEventObserver != null) {
                mReportEventObserver.onFlushMoveToRetryDir();
            }
        }
    }

    /**
     * Does nothing before startReportTimer has created the task or when the interval is unchanged.
     * Otherwise it removes the old task and posts a new one, so the next tick comes a full
     * interval from now, and it gives the controller the same interval.
     */
    protected synchronized void resetReportTask(int interval) {
        if (mLogReportLoopTask == null || mCurrentEffectingInterval == interval) {
            return;
        }

        Logger.d(TAG, "reset report interval " + interval);
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).removeTask(mLogReportLoopTask);
        mLogReportLoopTask = new ClsAsyncTask(interval, interval, TimeUnit.MILLISECONDS) {
            @Override
            public void run() {
                Logger.d(TAG, "log reporter timeout " + mClsDataType);
                reportLog();
            }
        };
        mCurrentEffectingInterval = interval;
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mLogReportLoopTask);
        mLogReportController.resetReportInterval(interval);
    }

    @Override
    protected void refreshRetryCount(File file) {
        RetryRecord retryRecord = mFileRetryCountMap.get(file.getName());
        if (retryRecord != null) {
            // This increment advances a file through mRetryIntervals and toward the
            // MAX_RETRY_COUNT cutoff.
            retryRecord.mRetryCount++;
            retryRecord.mLastRetryTime = System.currentTimeMillis();
        } else {
            Logger.e(TAG, "fatal, retry record is null " + file.getName());
        }
    }

    @Override
    protected void onLogReportStart() {
        mLogReportController.incrementReportingCnt();
    }

    @Override
    protected void onLogReportCompleted(HttpResponse httpResponse, boolean isRetry) {
        mLogReportController.onLogReportCompleted(httpResponse);
        if (!isRetry) {
            // Only first-attempt results reach ClsLogReportUrlManager.
            ClsLogReportUrlManager.inst().onLogReportCompleted(httpResponse);
        }
    }

    /**
     * Removes the record for fileName and returns its count, or 0 when the name is empty or has no
     * record.
     */
    public int deleteRetryMapItem(String fileName) {
        int retryCount = 0;
        if (!TextUtils.isEmpty(fileName) && mFileRetryCountMap.containsKey(fileName)) {
            RetryRecord retryRecord = mFileRetryCountMap.get(fileName);
            retryCount = (retryRecord == null) ? 0 : retryRecord.mRetryCount;
            mFileRetryCountMap.remove(fileName);
        }
        return retryCount;
    }

    @Override
    public void onResume() {
        // On resume the loop task is removed and posted again, which restarts its delay, and the
        // resume time is recorded; nothing happens before the timer is started.
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                if (mTimerStarted && mLogReportLoopTask != null) {
                    ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).removeTask(mLogReportLoopTask);
                    ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mLogReportLoopTask);
                    DiskStorageHelper.setResumeTimeStamp(System.currentTimeMillis());
                }
            }
        });
    }

    @Override
    public void onSuspend() {
        return;
    }


    /**
     * Expects a "drop" object with "hit" and "base_interval" in seconds. The first hit sets the
     * interval to base_interval * 1000, clamped to the min and max. Each later hit doubles it
     * within the same bounds, and anything else restores mReportInterval. Example: base_interval
     * 30 gives 30000 ms, then 60000, then 120000, stopping at the maximum.
     */
    @Override
    protected void onReceivedDropCommand(JSONObject data) {
        JSONObject dropObject = data.optJSONObject("drop");
        if (dropObject != null) {
            int dropHit = dropObject.optInt("hit", -1);
            if (dropHit == 1) {
                int dropBaseInterval = dropObject.optInt("base_interval", -1);
                if (mServerDropedReportInterval != -1) {
                    //将上传周期在原来的基础上扩大2倍
                    int newReportInterval = mServerDropedReportInterval * 2;
                    newReportInterval = Math.max(newReportInterval, mMinServerDropedReportInterval);
                    newReportInterval = Math.min(newReportInterval, mMaxServerDropedReportInterval);
                    // Once the doubled value is clamped back to the current one, the timer is left
                    // alone.
                    if (newReportInterval != mServerDropedReportInterval) {
                        mServerDropedReportInterval = newReportInterval;
                        resetReportTask(newReportInterval);
                    }
                } else {
                    // A missing base_interval reads as -1, giving -1000, which the clamp lifts to
                    // the minimum.
                    dropBaseInterval = dropBaseInterval * 1000;
                    //1. mServerDropedReportInterval 设置为dropBaseInterval，但不能超过最大值
                    //2. resetReportTask 需要重置定时器。
                    dropBaseInterval = Math.max(dropBaseInterval, mMinServerDropedReportInterval);
                    dropBaseInterval = Math.min(dropBaseInterval, mMaxServerDropedReportInterval);
                    mServerDropedReportInterval = dropBaseInterval;
                    resetReportTask(dropBaseInterval);
                }
            } else {
                //将上传周期重置为默认值
                mServerDropedReportInterval = -1;
                resetReportTask(mReportInterval);
            }
        } else {
            //将上传周期重置为默认值
            mServerDropedReportInterval = -1;
            resetReportTask(mReportInterval);
        }
    }

    /**
     * Only COMMON and REALTIME have reporters; RETRIEVE and any other type log an error and return
     * null, so callers must check the result.
     */
    public static ClsReportLogReporter Factory(ClsDataType clsDataType,
                                               Context context,
                                               DiskStorageHelper diskStorageHelper,
                                               IReportEventObserver reportEventObserver) {
        ClsReportLogReporter logReporter;

        switch (clsDataType) {
            case COMMON:
                logReporter = new ClsCommonLogReporter(
                        context, diskStorageHelper, reportEventObserver);
                break;

            case REALTIME:
                logReporter = new ClsRealtimeLogReporter(
                        context, diskStorageHelper, reportEventObserver);
                break;
            case RETRIEVE:
            default:
                Logger.e(TAG, "unexpected data type");
                logReporter = null;
                break;
        }
        return logReporter;
    }

}
