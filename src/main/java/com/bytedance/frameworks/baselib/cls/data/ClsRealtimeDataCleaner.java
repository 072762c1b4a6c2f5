/*
 * Sets up cleanup of realtime data with fixed defaults: interval 1, at most 16 flush files and a
 * 24-hour expiry. In the main process, server config under "realtime_report" can override the file
 * limit and the expiry.
 */
package com.bytedance.frameworks.baselib.cls.data;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import org.json.JSONObject;

public class ClsRealtimeDataCleaner extends ClsDataCleaner {

    private final static int DEFAULT_CLEAR_INTERVAL = 1;
    /**
     * 86,400,000 ms, which fits in an int.
     */
    private final static int LOG_EXPIRED_MS = 24 * 60 * 60 * 1000; // 24小时
    private final static int DEFAULT_MAX_FLUSH_FILE_COUNT = 16;

    ClsRealtimeDataCleaner(final Context context, final DiskStorageHelper diskStorageHelper, final IRetryFileDeleteObserver deleteObserver) {
        super(context, diskStorageHelper, DEFAULT_CLEAR_INTERVAL, DEFAULT_MAX_FLUSH_FILE_COUNT, LOG_EXPIRED_MS, ClsDataType.REALTIME, deleteObserver);
    }

    /**
     * Expired flush files are cleared first, then retry files.
     */
    @Override
    public void tryClearExpiredFiles() {
        tryClearExpiredFlushFiles();
        tryClearExpiredRetryFile(); // 执行重试文件的清理
    }

    @Override
    public void onServerConfigChanged(JSONObject config) {
        // A null config is ignored, and overrides apply only in the main process.
        if (config == null || !ProcessUtils.isMainProcess(Cls.getClsDepend().getContext())) {
            return;
        }

        JSONObject realtimeConfig = config.optJSONObject("realtime_report");
        if (realtimeConfig == null) {
            return;
        }

        // A missing or non-positive value keeps the current limit, and the same holds for the
        // hours below.
        int maxFileCount = realtimeConfig.optInt("max_files", -1);
        if (maxFileCount > 0) {
            mMaxFiles = maxFileCount;
        }

        double maxExpiredHours = realtimeConfig.optDouble("max_hours", -1);
        if (maxExpiredHours > 0) {
            // Hours are converted to milliseconds as a long; 1.5 hours gives 5,400,000.
            mLogExpiredTimeMs = (long)(maxExpiredHours * 3600 * 1000);
        }
    }
}
