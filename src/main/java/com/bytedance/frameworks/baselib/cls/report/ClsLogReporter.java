/*
 * Turns batches of log files or in-memory items into one protobuf request per call, compresses it,
 * and posts it on the network task queue. reportFileInternal reads files in order until the body
 * size limit is hit, deleting empty or unreadable ones, then hands the items to reportInternal.
 * reportInternal builds a header from the app depend and device data, packs every log byte array,
 * and tracks each source file in mReportingFiles so later passes skip it. After the POST, the
 * abstract completion hook runs on the network thread and post-processing moves to the IO queue.
 * collectAndSendReportLog then builds a self-report of storage, request, response and timings, and
 * sends it as an internal log.
 */
package com.bytedance.frameworks.baselib.cls.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.AbsOptionalClsDepend;
import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.IClsDepend;
import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.config.sample.ClsSampleConfigManager;
import com.bytedance.frameworks.baselib.cls.data.ClsDataProcessor;
import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpResponse;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpServiceManager;
import com.bytedance.frameworks.baselib.cls.httpservice.IHttpService;
import com.bytedance.frameworks.baselib.cls.proto.Header;
import com.bytedance.frameworks.baselib.cls.proto.Request;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrieveLogProcessor;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrieveTaskManager;
import com.bytedance.frameworks.baselib.cls.retrive.RetrieveTaskMode;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.DataProcessUtils;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mnet.cls.okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClsLogReporter {

    private static final String TAG = ClsLogReporter.class.getSimpleName();

    private static final String CONTENT_TYPE_HEADER_NAME = "content-type";
    private static final String CONTENT_TYPE_HEADER_VALUE = "application/octet-stream;tt-data=a";

    private static final String CONTENT_ENCODING_HEADER_NAME = "content-encoding";
    private static final String CONTENT_ENCODING_HEADER_VALUE = "gzip";

    /**
     * Files whose upload has been started by reportInternal; reportFileInternal skips any file
     * found here, so a file is not packed into two requests at once.
     */
    protected final List<File> mReportingFiles = new ArrayList<>();

    protected final Context mContext;
    protected final DiskStorageHelper mDiskStorageHelper; // 落盘文件操作管理
    // 上报文件的阈值
    protected int mReportFileThreshold;
    // 指定处理的是普通日志，内部日志，retrieve抓取日志
    protected final ClsDataType mClsDataType;
    // 服务端接口路由
    private final String mReportPath;
    // 单一上报接口最大上报body的字节大小
    protected int mMaxReportBodyBytes;
    // 发起网络请求的保护超时时长
    protected int mPostRequestProtectTimeout = 120000;

    public ClsLogReporter(Context context, DiskStorageHelper diskStorageHelper, int reportFileThreshold,
                          ClsDataType clsDataType, String reportPath, int maxReportBodyBytes) {
        mContext = context;
        mDiskStorageHelper = diskStorageHelper;
        mReportFileThreshold = reportFileThreshold;
        mClsDataType = clsDataType;
        mReportPath = reportPath;
        mMaxReportBodyBytes = maxReportBodyBytes;
        // The returned instance is discarded; the call is made only for its side effect on the
        // shared URL manager before any request URL is built.
        ClsLogReportUrlManager.inst();
    }

    /**
     * Returns only the files whose items went into this request; skipped, deleted and unread files
     * are not in the list. Example with mMaxReportBodyBytes 512 KB and files of 200, 250 and 100
     * KB: the first two make 450 KB, the third would make 550 KB, so the loop stops and two files
     * are returned.
     */
    protected List<File> reportFileInternal(List<File> reportFiles,
                                            boolean isRetry,
                                            ReportReason reportReason,
                                            long taskId,
                                            RetrieveTaskMode mode,
                                            ClsPersistentBuffer.ByteBufferType byteBufferType) {
        List<File> realReportFiles = new ArrayList<>();
        // Returns an empty list for null or empty input without calling reportInternal.
        if (null == reportFiles || reportFiles.isEmpty()) {
            return realReportFiles;
        }

        // Start of the deserialize span recorded in the metrics "deserialize" duration.
        long deserializeStart = System.currentTimeMillis();

        List<ClsReportItem> clsReportItemList = new ArrayList<>();

        int totalBytes = 0;
        for (File fileEntry : reportFiles) {
            if (mReportingFiles.contains(fileEntry)) {
                Logger.d(TAG, "file is reporting " + fileEntry.getName());
                continue;
            }
            // Reads only the byte total from the file, so the size check is made before the whole
            // file is deserialized; 0 means an empty file and -1 means the total could not be
            // read.
            int totalBytesInTag = ClsReportItem.deserializeTotalBytes(fileEntry, mClsDataType);
            if (totalBytesInTag == 0 || totalBytesInTag == -1) {
                final DiskStorageHelper.DeleteFileReason deleteFileReason = totalBytesInTag == 0 ?
                        DiskStorageHelper.DeleteFileReason.EMPTY_FILE : DiskStorageHelper.DeleteFileReason.DESERIALIZE_FAIL;
                DiskStorageHelper.deleteFile(fileEntry, mClsDataType, deleteFileReason, isRetry);
                continue;
            }
            // Stops rather than skipping, so later smaller files wait for the next pass; if the
            // first file alone exceeds the limit, nothing is packed and an empty list is returned.
            if (totalBytes + totalBytesInTag > mMaxReportBodyBytes) {
                break;
            }
            // A file whose total read fine can still fail full deserialization; it is then deleted
            // as DESERIALIZE_FAIL.
            ClsReportItem clsReportItem = ClsReportItem.deserializeFile(fileEntry, mClsDataType);
            if (clsReportItem == null) {
                DiskStorageHelper.deleteFile(fileEntry, mClsDataType,
                        DiskStorageHelper.DeleteFileReason.DESERIALIZE_FAIL, isRetry);
                continue;
            }
            // The retry count is refreshed only for files that will actually be sent.
            if (isRetry) {
                refreshRetryCount(fileEntry);
            }
            totalBytes += clsReportItem.getTotalBytes();
            clsReportItemList.add(clsReportItem);
            realReportFiles.add(fileEntry);
        }
        // Called even when no item was kept; reportInternal then returns at once unless the reason
        // is RETRIEVE.
        reportInternal(clsReportItemList, isRetry, deserializeStart, ClsLogReporter.LogSource.FILE, reportReason, taskId, mode, byteBufferType);

        return realReportFiles;
    }

    protected abstract void refreshRetryCount(File fileEntry);

    protected void reportInternal(final List<ClsReportItem> clsReportItemList,
                                  final boolean isRetry,
                                  final long deserializeStart,
                                  final ClsLogReporter.LogSource logSource,
                                  final ReportReason reportReason,
                                  final long taskId,
                                  final RetrieveTaskMode mode,
                                  final ClsPersistentBuffer.ByteBufferType byteBufferType) {
        Logger.d(TAG, "reportInternal, report files " + clsReportItemList.size() +
                ", logsource " + logSource + ", reportReason " + reportReason + ", retry " + isRetry);
        // A RETRIEVE report is sent even with no items, giving a request that carries the header
        // with the retrieve task fields and an empty data list.
        if (reportReason != ReportReason.RETRIEVE) {
            if (clsReportItemList.size() < 1) {
                return;
            }
        }
        final ClsReportMetrics clsReportMetrics = new ClsReportMetrics();
        clsReportMetrics.mLogSource = logSource;
        clsReportMetrics.mReportReason = reportReason;
        clsReportMetrics.mDeserializeStart = deserializeStart;
        clsReportMetrics.mDeserializeEnd = System.currentTimeMillis();
        clsReportMetrics.mByteBufferType = byteBufferType;

        int logCount = 0;

        Header.Builder headBuilder = new Header.Builder()
                .aid((long) Cls.getClsDepend().getAid())
                .head_os("android")
                .os_version(Build.VERSION.RELEASE)
                .head_channel(Cls.getClsDepend().getAppChannel())
                .header_device_model(Build.BRAND + " " + Build.MODEL)
                .device_id(Cls.getClsDepend().getDeviceId())
                .head_app_version(Cls.getClsDepend().getAppVersion())
                .build_version(String.valueOf(Cls.getClsDepend().getUpdateVersionCode()))
                .user_id(Cls.getClsDepend().getUserId())
                .is_retry(isRetry)
                .send_time(System.currentTimeMillis())
                .app_start_time(DiskStorageHelper.getInitTimeStamp())
                .resume_time(DiskStorageHelper.getResumeTimeStamp())
                .is_background(DiskStorageHelper.getIsBackGround());

        // Only COMMON data carries the base sample rate in the header.
        if (mClsDataType == ClsDataType.COMMON) {
            headBuilder.base_sample(ClsSampleConfigManager.inst().getBaseSample());
        }

        // mode is dereferenced here, so it must be non-null whenever the data type is RETRIEVE.
        if (mClsDataType == ClsDataType.RETRIEVE) {
            headBuilder.retrieve_task_id(taskId).retrieve_task_mode(mode.getValue());
        }
        // sdk id is only provided by optional depends
        int sdkId = 0;
        // When the depend is not an AbsOptionalClsDepend, sdk_id is left out of the header, but 0
        // is still passed to the URL builder.
        IClsDepend clsDepend = Cls.getClsDepend();
        if (clsDepend instanceof AbsOptionalClsDepend) {
            sdkId = ((AbsOptionalClsDepend) clsDepend).getSdkId();
            headBuilder.sdk_id((long) sdkId);
        }

        List<ByteString> dataList = new ArrayList<>();
        final List<File> reportSourceFileList = new ArrayList<>();

        // The item array goes only into the metrics; a JSONException drops that item's metrics
        // entry but its log bytes are still sent.
        JSONArray itemArray = new JSONArray();
        for (ClsReportItem entry : clsReportItemList) {
            JSONObject item = new JSONObject();
            try {
                item.put("total_bytes", entry.getTotalBytes());
                item.put("total_count", entry.getTotalCount());
                File sourceFile = entry.getSourceFile();
                if (sourceFile != null) {
                    String fileName = sourceFile.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        item.put("file_name", fileName);
                    }
                }
                itemArray.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each stored byte array becomes one data entry, so logCount is the sum of all items'
            // log lists.
            for (byte[] logBytes : entry.getLogItemList()) {
                dataList.add(ByteString.of(logBytes));
                ++logCount;
            }
            // Items without a source file are not tracked in mReportingFiles and not passed on for
            // post-processing.
            if (entry.getSourceFile() != null) {
                reportSourceFileList.add(entry.getSourceFile());
                // 正在上传的文件列表，下次轮询不上传
                mReportingFiles.add(entry.getSourceFile());
            }
        }

        clsReportMetrics.mReportItemArray = itemArray;
        clsReportMetrics.mReportLogCount = logCount;
        clsReportMetrics.mReportSourceCount = clsReportItemList.size();

        final Request.Builder builder = new Request.Builder()
                .header(headBuilder.build())
                .data(dataList);

        // The protobuf bytes are encoded first and then passed to tryCompress; the
        // content-encoding header sent with the POST is always gzip.
        final byte[] reportData = DataProcessUtils.tryCompress(Request.ADAPTER.encode(builder.build()));
        clsReportMetrics.mPbBuilderEnd = System.currentTimeMillis();
        clsReportMetrics.mReportReason = reportReason;
        clsReportMetrics.mReportSize = reportData.length;
        // Copied into a final local so the anonymous task can read it.
        final int finalSdkId = sdkId;
        // The start hook runs on the caller's thread before the request is queued.
        onLogReportStart();
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.NETWORK).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                HttpResponse response = null;
                clsReportMetrics.mRequestStart = System.currentTimeMillis();
                Map<String, String> headers = new HashMap<>();
                headers.put(CONTENT_TYPE_HEADER_NAME, CONTENT_TYPE_HEADER_VALUE);
                headers.put(CONTENT_ENCODING_HEADER_NAME, CONTENT_ENCODING_HEADER_VALUE);
                IHttpService httpService = HttpServiceManager.getHttpService();
                try {
                    // The fourth argument is !isRetry, so it is true on a first attempt and false
                    // on a retry.
                    response = httpService.doPost(
                            ClsLogReportUrlManager.inst().buildPostRequestUrl(mClsDataType, taskId, mReportPath, !isRetry, finalSdkId),
                            headers, reportData, mPostRequestProtectTimeout);
                } catch (Throwable e) {
                    // 避免http网络异常影响后续流程
                }
                // The completion hook runs before mRequestEnd is set, so its time is counted in
                // the "report" duration.
                onLogReportCompleted(response, isRetry);
                clsReportMetrics.mServiceName = httpService.getClass().getSimpleName();
                clsReportMetrics.mRequestEnd = System.currentTimeMillis();
                processAfterReport(response, reportSourceFileList, isRetry, clsReportMetrics);
            }
        });
    }

    protected abstract void onLogReportStart();

    protected abstract void onLogReportCompleted(HttpResponse response, boolean isRetry);

    /**
     * Runs processAfterReportInternal on the IO queue rather than on the network thread that
     * received the response.
     */
    private void processAfterReport(final HttpResponse response,
                                    final List<File> reportSourceFileList,
                                    final boolean isRetry,
                                    final ClsReportMetrics clsReportMetrics) {
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                processAfterReportInternal(response, reportSourceFileList, isRetry, clsReportMetrics);
            }
        });
    }

    protected abstract void processAfterReportInternal(HttpResponse response,
                                              List<File> reportSourceFileList,
                                              boolean isRetry,
                                              ClsReportMetrics clsReportMetrics);

    /**
     * The getAndReset counters are cleared when read, so each call reports the counts since the
     * previous call for that data type. Any JSONException, including a response body that is not
     * valid JSON, drops the whole report and sends nothing.
     */
    protected void collectAndSendReportLog(ClsReportMetrics metrics, HttpResponse response) {
        Logger.d(TAG, "collectAndSendReportLog " + Thread.currentThread().getName());
        try {
            JSONObject json = new JSONObject();
            // settings_version
            json.put("settings_version", ClsConfigManager.inst().getConfigVersion());
            // cls_version
            json.put("cls_version", "1.0.6-fat");
            // process_name
            json.put("process_name", ProcessUtils.getCurProcessName(mContext));
            // flushFile_info
            File[] flushFileList = mDiskStorageHelper.getFlushFileList();
            json.put("flush_files", flushFileList != null ? flushFileList.length : 0);
            json.put("flush_size", DiskStorageHelper.getDirectorySize(mDiskStorageHelper.getFlushDir(mContext), false));
            // mmap_info
            json.put("mmap_files", mDiskStorageHelper.getPersistentFileCount());
            json.put("mmap_size", mDiskStorageHelper.getPersistentFileSize());
            // retryFile_info
            if (mClsDataType != ClsDataType.RETRIEVE) {
                // Retry file statistics are left out for RETRIEVE data.
                File[] retryFileList = mDiskStorageHelper.getRetryFileList();
                json.put("retry_files", retryFileList != null ? retryFileList.length : 0);
                json.put("retry_size", DiskStorageHelper.getDirectorySize(mDiskStorageHelper.getRetryDir(mContext), false));
            }
            // retrieve info
            JSONObject retrieve = new JSONObject();
            retrieve.put("flush_files", ClsRetrieveLogProcessor.inst().getFlushFileCount());
            retrieve.put("flush_size", ClsRetrieveLogProcessor.inst().getFlushFileSize());
            retrieve.put("mmap_files", ClsRetrieveLogProcessor.inst().getPersistentFileCount());
            retrieve.put("mmap_size", ClsRetrieveLogProcessor.inst().getPersistentFileSize());
            json.put("retrieve", retrieve);
            // total_size
            json.put("total_size", DiskStorageHelper.getClsSdkDirectorySize(mContext));
            // request
            JSONObject request = new JSONObject();
            request.put("service_name", metrics.mServiceName);
            request.put("data_type", mClsDataType.getValue());
            request.put("log_source", metrics.mLogSource.mValue);
            request.put("source_count", metrics.mReportSourceCount);
            request.put("report_log_count", metrics.mReportLogCount);
            if (mClsDataType == ClsDataType.RETRIEVE) {
                request.put("received_log_count", ClsRetrieveLogProcessor.inst().getAndResetReceivedLogCount());
                request.put("failed_log_count", ClsRetrieveLogProcessor.inst().getAndResetFailedLogCount());
                request.put("delete_log_count", ClsRetrieveLogProcessor.inst().getAndResetDeleteLogCount());
            } else {
                request.put("received_log_count", ClsDataProcessor.inst().getAndResetReceivedLogCount(mClsDataType));
                request.put("failed_log_count", ClsDataProcessor.inst().getAndResetFailedLogCount(mClsDataType));
                request.put("delete_log_count", ClsDataProcessor.inst().getAndResetDeleteLogCount(mClsDataType));
            }
            request.put("report_size", metrics.mReportSize);
            request.put("is_retry", metrics.mIsRetry ? 1 : 0);
            if (metrics.mReportItemArray != null) {
                request.put("items", metrics.mReportItemArray);
            }
            if (mClsDataType != ClsDataType.RETRIEVE) {
                // mByteBufferType is dereferenced here, so it must be non-null for every
                // non-RETRIEVE report.
                request.put("buffer_type", metrics.mByteBufferType.mValue);
            }
            json.put("request", request);
            // response
            if (response != null) {
                JSONObject jsonResponse = new JSONObject();
                jsonResponse.put("code", response.getStatusCode());
                if (!TextUtils.isEmpty(response.getResponseBody())) {
                    JSONObject jsonBody = new JSONObject(response.getResponseBody());
                    String requestId = jsonBody.optString("request_id");
                    if (!TextUtils.isEmpty(requestId)) {
                        jsonResponse.put("request_id", requestId);
                    }
                    String message = jsonBody.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        jsonResponse.put("message", message);
                    }
                    JSONObject data = jsonBody.optJSONObject("data");
                    if (data != null) {
                        // -1 is the default for a missing field, so only counts present and
                        // non-negative in the body are copied.
                        int successCount = data.optInt("success_count", -1);
                        if (successCount >= 0) {
                            jsonResponse.put("success_count", successCount);
                        }
                        int errorCount = data.optInt("error_count", -1);
                        if (errorCount >= 0) {
                            jsonResponse.put("error_count", errorCount);
                        }
                        // Responses to non-RETRIEVE reports may carry retrieve tasks, which are
                        // parsed in PROBE mode.
                        if (mClsDataType != ClsDataType.RETRIEVE) {
                            ClsRetrieveTaskManager.inst().parseRetrieveTask(data, RetrieveTaskMode.PROBE);
                        }
                        // Called for every response that has a data object; the subclass decides
                        // whether it holds a drop command.
                        onReceivedDropCommand(data);
                    }
                }
                json.put("response", jsonResponse);
            }
            // duration
            JSONObject duration = new JSONObject();
            // The six spans chain end to start: deserialize, protobuf build, queue wait, request,
            // wait before collect, and collect itself.
            duration.put("deserialize", validAndSetDuration(metrics.mDeserializeStart, metrics.mDeserializeEnd));
            duration.put("pb_builder", validAndSetDuration(metrics.mDeserializeEnd, metrics.mPbBuilderEnd));
            duration.put("wait_report", validAndSetDuration(metrics.mPbBuilderEnd, metrics.mRequestStart));
            duration.put("report", validAndSetDuration(metrics.mRequestStart, metrics.mRequestEnd));
            duration.put("wait_collect", validAndSetDuration(metrics.mRequestEnd, metrics.mCollectLogStart));
            duration.put("collect", validAndSetDuration(metrics.mCollectLogStart, System.currentTimeMillis()));
            json.put("duration", duration);

            Logger.d(TAG, "cls report log " + json.toString());
            // service log report
            ClsDataProcessor.inst().reportClsInternalLog(json, "cls_report");
        } catch (JSONException e) {
        }
    }

    protected abstract void onReceivedDropCommand(JSONObject data);

    /**
     * Returns -1 when either end is unset (-1) or the clock went backwards. Example: start 1000
     * and end 1250 give 250; start 1000 and end 900 give -1.
     */
    private static long validAndSetDuration(long start, long end) {
        if (start == -1 || end == -1 || end < start) {
            return -1;
        }
        return end - start;
    }

    // log data source
    public enum LogSource {
        UNKNOWN(-1),
        MEMORY(0),
        FILE(1);

        /**
         * Value written to "log_source" in the self-report.
         */
        final int mValue;

        LogSource(int value) {
            mValue = value;
        }
    }

    // 上报原因
    public enum ReportReason {
        UNKNOWN(-1),
        REACH_FLUSH_COUNT(0),
        LOOP(1),
        /**
         * The only reason that lets reportInternal send a request with no items.
         */
        RETRIEVE(2);

        final int mValue;

        ReportReason(int value) {
            mValue = value;
        }
    }
}
