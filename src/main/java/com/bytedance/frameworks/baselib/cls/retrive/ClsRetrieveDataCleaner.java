/*
 * Configures the shared disk cleaner for retrieve data. It passes the base cleaner a check
 * interval of 1, the caller's file-count limit and expiry time, and null for the last argument. It
 * ignores server config changes, and every clear request runs only tryClearExpiredFlushFiles.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.data.ClsDataCleaner;
import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;

import org.json.JSONObject;

/**
 * 基于文件大小和文件创建时间控制落盘日志的总大小
 */
public class ClsRetrieveDataCleaner extends ClsDataCleaner {

    /**
     * Interval between checks of on-disk file size and creation time, handed to the base cleaner.
     */
    private static final int DEFAULT_CLEAR_INTERVAL = 1;

    public ClsRetrieveDataCleaner(Context context,
                             DiskStorageHelper diskStorageHelper,
                             int maxFiles,
                             int logExpiredTimeMs) {
        super(context,
                diskStorageHelper,
                DEFAULT_CLEAR_INTERVAL, // 检查磁盘上的文件大小和文件创建日期的时间间隔
                maxFiles,
                logExpiredTimeMs,
                ClsDataType.RETRIEVE,
                null);
    }

    @Override
    public void onServerConfigChanged(JSONObject configKV) {

    }

    /**
     * Only the flush-file pass runs here, so the base class's other clearing work is not invoked
     * for this data type.
     */
    @Override
    public void tryClearExpiredFiles() {
        tryClearExpiredFlushFiles();
    }
}
