/*
 * Deletes log files from a data type's flush and retry directories by two rules. First it removes
 * files whose creation time has passed the expiry window, then the first remaining files by name
 * beyond the file cap. The static factory picks the subclass for a data type, and each subclass's
 * tryClearExpiredFiles decides which directories a scheduled run sweeps. Built in the main
 * process, a cleaner registers for server config changes and posts a repeating IO task that calls
 * tryClearExpiredFiles. In any other process it only holds its limits and sweeps only when called
 * directly.
 */
package com.bytedance.frameworks.baselib.cls.data;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.config.IServerConfigObserver;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrieveDataCleaner;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class ClsDataCleaner implements IServerConfigObserver {

    private static final String TAG = ClsDataCleaner.class.getSimpleName();
    protected static final int HOUR_TO_MS = 1000 * 60 * 60;

    private final DiskStorageHelper mDiskStorageHelper;
    private final ClsDataType mClsDataType;
    private final int mClearInterval;
    private final IRetryFileDeleteObserver mRetryFileDeleteObserver;

    /**
     * Both limits are mutable so subclasses can replace them from server config, and each sweep
     * reads them anew.
     */
    protected long mLogExpiredTimeMs;
    protected int mMaxFiles;

    /**
     * Returns null for an unknown type. retrieveMaxFiles and retrieveLogExpiredTimeMs are
     * used only for RETRIEVE.
     */
    public static ClsDataCleaner Factory(ClsDataType dataType, Context context, DiskStorageHelper diskStorageHelper, IRetryFileDeleteObserver retryFileDeleteObserver,
                                         int retrieveMaxFiles, int retrieveLogExpiredTimeMs) {
        switch (dataType) {
            case COMMON:
                return new ClsCommonDataCleaner(context, diskStorageHelper, retryFileDeleteObserver);
            case REALTIME:
                return new ClsRealtimeDataCleaner(context, diskStorageHelper, retryFileDeleteObserver);
            case RETRIEVE:
                return new ClsRetrieveDataCleaner(context, diskStorageHelper, retrieveMaxFiles, retrieveLogExpiredTimeMs);
            default: {
                Logger.e(TAG, "unexpected data type");
                return null;
            }
        }
    }

    public ClsDataCleaner(Context context, DiskStorageHelper diskStorageHelper, final int clearInterval, int maxFiles, int logExpiredTimeMs, ClsDataType clsDataType, IRetryFileDeleteObserver retryFileDeleteObserver) {
        this.mDiskStorageHelper = diskStorageHelper;
        this.mClearInterval = clearInterval;
        this.mMaxFiles = maxFiles;
        this.mLogExpiredTimeMs = logExpiredTimeMs;
        this.mClsDataType = clsDataType;
        this.mRetryFileDeleteObserver = retryFileDeleteObserver;

        if (!ProcessUtils.isMainProcess(context)) {
            return;
        }

        ClsConfigManager.inst().registerConfigObserver(this);

        // Built with 0, the subclass's clear interval (4 for COMMON) and TimeUnit.HOURS, and run
        // on the IO task manager rather than the constructing thread.
        ClsAsyncTask clsAsyncTask = new ClsAsyncTask(0, clearInterval, TimeUnit.HOURS) {
            @Override
            public void run() {
                ClsDataCleaner.this.tryClearExpiredFiles();
            }
        };
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(clsAsyncTask);
    }

    public abstract void tryClearExpiredFiles();

    protected void tryClearExpiredFlushFiles() {
        File[] flushFileList = mDiskStorageHelper.getFlushFileList();
        tryClearExpiredFilesInternal(flushFileList,false);
    }

    void tryClearExpiredRetryFile() {
        File[] retryFileList = mDiskStorageHelper.getRetryFileList();
        tryClearExpiredFilesInternal(retryFileList,true);
    }

    private void tryClearExpiredFilesInternal(File[] files, boolean retry) {
        if (files == null || files.length == 0) {
            return;
        }

        Logger.d(TAG, "tryClearExpiredFilesInternal " + files.length + " " + mLogExpiredTimeMs);
        List<File> fileList = Arrays.asList(files);
        List<File> sortedList = new ArrayList<>(fileList);
        // Sorting by file name, ignoring case, fixes the order both passes walk in. The expiry
        // pass depends on that order because it stops at the first file that has not expired.
        Collections.sort(sortedList, (o1, o2) -> {
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
        });

        List<File> expiredList = new ArrayList<>();
        for (File file : sortedList) {
            long createTime = DiskStorageHelper.getFileCreateTimeStamp(file);
            // A file whose creation time cannot be read (-1) counts as expired and is deleted.
            // With a 7-day window, a file created 8 days ago is deleted, while one created 6 days
            // ago ends the pass and leaves every later name unchecked.
            if (createTime != -1 && System.currentTimeMillis() < createTime + mLogExpiredTimeMs) {
                break;
            }

            Logger.d(TAG, "delete expired file" + file.getName());
            deleteFile(file,retry, DiskStorageHelper.DeleteFileReason.EXPIRED);
            expiredList.add(file);
        }
        // Expired files are taken out of the sorted copy so the count check below sees only the
        // survivors; the input array is left as given.
        for (File file : expiredList) {
            sortedList.remove(file);
        }

        // Example: 45 files with 3 expired leaves 42, and with a cap of 40 the first 2 names in
        // sorted order are deleted as beyond the count.
        int needDeleteLogNum = sortedList.size() - mMaxFiles;
        if (needDeleteLogNum <= 0) {
            return;
        }

        Logger.d(TAG, "delete file size " + needDeleteLogNum);
        for (File file : sortedList) {
            if (needDeleteLogNum <= 0) {
                break;
            }
            deleteFile(file,retry, DiskStorageHelper.DeleteFileReason.BEYOND_MAXCOUNT);
            needDeleteLogNum--;
        }
    }

    private void deleteFile(File file, boolean retry, DiskStorageHelper.DeleteFileReason reason) {
        int requestCount = 0;
        // Only retry files notify the observer, which returns a request count that is passed along
        // with the deletion; flush files always pass 0.
        if (retry && file != null && mRetryFileDeleteObserver != null) {
            requestCount = mRetryFileDeleteObserver.onRetryFileDeleted(file.getName());
        }
        DiskStorageHelper.deleteFile(file, mClsDataType, reason,retry, requestCount);
    }
}
