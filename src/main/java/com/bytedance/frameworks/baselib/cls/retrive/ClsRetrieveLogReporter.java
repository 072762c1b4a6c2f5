/*
 * Uploads flushed retrieve files for a requested time window to the retrieve_collect path, reusing
 * the base reporter's pipeline with no retry counting and a 5 MB body limit. tryReportRetrieveLog
 * scans the flush directory in name order and keeps files whose stored start or end time falls in
 * the window. It then calls reportFileInternal for up to two rounds, dropping the files each round
 * returns. The report start and completion hooks keep a count of in-flight requests and tell the
 * task manager whether a retrieve task is in flight.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpResponse;
import com.bytedance.frameworks.baselib.cls.report.ClsLogReporter;
import com.bytedance.frameworks.baselib.cls.report.ClsReportItem;
import com.bytedance.frameworks.baselib.cls.report.ClsReportMetrics;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * CLS 原日志的补报
 */
public class ClsRetrieveLogReporter extends ClsLogReporter {

    private static final String TAG = "ClsRetrieveLogReporter";

    private static final String CLS_REPORT_PATH = "/cls/log/retrieve_collect";

    // 上报请求体最大大小 5M
    private static final int DEFAULT_MAX_REPORT_BODY_SIZE = 1024 * 1024 * 5;
    // 原日志最大上报次数
    private static final int MAX_REPORT_COUNT = 2;

    /**
     * Number of report requests started but not yet completed; it drives the task manager's
     * in-flight flag.
     */
    private final AtomicInteger mReportingRequestCnt = new AtomicInteger(0);

    public ClsRetrieveLogReporter(Context context, DiskStorageHelper diskStorageHelper) {
        super(context, diskStorageHelper, -1, ClsDataType.RETRIEVE, CLS_REPORT_PATH,
                DEFAULT_MAX_REPORT_BODY_SIZE);
    }

    /**
     * Left empty so retrieve files never accumulate a retry count through the base class.
     */
    @Override
    protected void refreshRetryCount(File clsDataFile) {
        // 不使用RetryCount
    }

    public void tryReportRetrieveLog(long startTime, long endTime, long taskId,
                                     RetrieveTaskMode retrieveMode) {
        // Reporting runs only in the main process; other processes return without touching files.
        if (!ProcessUtils.isMainProcess(mContext)) {
            return;
        }
        File[] allFiles = mDiskStorageHelper.getFlushFileList();
        if (allFiles == null || allFiles.length <= 0) {
            // With no flush files, the task still goes through reportInternal with an empty item
            // list and its task id, instead of returning silently.
            reportInternal(new ArrayList<ClsReportItem>(), false, System.currentTimeMillis(),
                    ClsLogReporter.LogSource.UNKNOWN, ReportReason.RETRIEVE, taskId,
                    retrieveMode, ClsPersistentBuffer.ByteBufferType.UNKNOWN);
            return;
        }
        List<File> allFilesList = Arrays.asList(allFiles);
        // 根据文件名做升序
        Collections.sort(allFilesList,
                (f1, f2) -> String.CASE_INSENSITIVE_ORDER.compare(f1.getName(), f2.getName()));
        List<File> filesToReport = new ArrayList<>();
        for (File file : allFilesList) {
            if (file == null || !file.exists()) {
                continue;
            }
            long fileCreateTime = DiskStorageHelper.getFileCreateTimeStamp(file);
            // Files created before the window start are skipped without reading their header.
            if (fileCreateTime < startTime) {
                continue;
            }
            ClsReportItem.RetrieveScopeTime scopeTime =
                    ClsReportItem.deserializeStartEndTime(file);
            if (scopeTime == null) {
                // A file whose start/end header cannot be read is deleted as an invalid local file
                // and not reported.
                DiskStorageHelper.deleteFile(file, mClsDataType,
                        DiskStorageHelper.DeleteFileReason.INVALID_LOCAL_FILE, false);
                continue;
            }
            if (scopeTime.mStartTime > endTime) {
                // 当前文件起始时间超过了endTime，不再检查后续文件
                break;
            }
            // 文件开始时间或者结束时间在查询时间范围内，都需要被上报
            if ((scopeTime.mStartTime >= startTime && scopeTime.mStartTime <= endTime)
                    || (scopeTime.mEndTime >= startTime && scopeTime.mEndTime <= endTime)) {
                filesToReport.add(file);
            }
        }
        // 上报次数最多2次
        for (int i = 1; i <= MAX_REPORT_COUNT; i++) {
            // reportFileInternal returns the files it handled. These are removed from the list,
            // and a second round retries only the remainder.
            List<File> reportedFiles =
                    reportFileInternal(filesToReport, false, ReportReason.RETRIEVE, taskId,
                            retrieveMode, ClsPersistentBuffer.ByteBufferType.UNKNOWN);
            // 将返回的文件移出补报列表，继续处理
            for (File file : reportedFiles) {
                filesToReport.remove(file);
            }
            // 已无补报文件
            if (filesToReport.isEmpty()) {
                break;
            }
        }
    }

    @Override
    protected void processAfterReportInternal(HttpResponse response,
                                              List<File> reportSourceFileList, boolean isRetry, ClsReportMetrics metrics) {
        // Marks the start of log collection in the metrics before the reporting set is updated.
        metrics.mCollectLogStart = System.currentTimeMillis();
        // 将上报过的文件移出正在上报的集合
        for (File file : reportSourceFileList) {
            if (file == null) {
                continue;
            }
            // Removing each file from the base class's reporting set makes it eligible for a later
            // report.
            mReportingFiles.remove(file);
        }
        collectAndSendReportLog(metrics, response);
    }

    /**
     * 不处理 drop 指令
     */
    @Override
    protected void onReceivedDropCommand(JSONObject jsonObject) {
    }

    @Override
    protected void onLogReportStart() {
        Logger.d(TAG, "onLogReportStart");
        mReportingRequestCnt.incrementAndGet();
        ClsRetrieveTaskManager.inst().setHasInflightRetrieveTask(true);
    }

    @Override
    protected void onLogReportCompleted(HttpResponse response, boolean isRetry) {
        Logger.d(TAG, "onLogReportCompleted");
        // For example, two starts raise the count to 2. The first completion leaves it at 1 with
        // the flag still true, and the second brings it to 0 and clears the flag.
        if (mReportingRequestCnt.decrementAndGet() == 0) {
            ClsRetrieveTaskManager.inst().setHasInflightRetrieveTask(false);
        }
    }
}
