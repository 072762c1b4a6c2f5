/*
 * Applies the COMMON type's cleanup limits to the shared cleaner: by default it keeps at most 40
 * flush files, sweeps every 4 hours and expires files after 7 days. Each scheduled run sweeps the
 * flush directory before the retry directory. Server config can later replace the file limit and
 * the expiry, but only in the main process.
 */
package com.bytedance.frameworks.baselib.cls.data;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import org.json.JSONObject;

public class ClsCommonDataCleaner extends ClsDataCleaner {

    private static final int DEFAULT_MAX_FLUSH_FILE_COUNT = 40;
    private static final int DEFAULT_CLEAR_INTERVAL = 4;
    private static final int LOG_EXPIRED_MS = 1000 * 60 * 60 * 24 * 7;

    ClsCommonDataCleaner(Context context, DiskStorageHelper diskStorageHelper, IRetryFileDeleteObserver retryFileDeleteObserver) {
        super(context, diskStorageHelper, DEFAULT_CLEAR_INTERVAL, DEFAULT_MAX_FLUSH_FILE_COUNT, LOG_EXPIRED_MS, ClsDataType.COMMON, retryFileDeleteObserver);
    }

    @Override
    public void tryClearExpiredFiles() {
        super.tryClearExpiredFlushFiles();
        super.tryClearExpiredRetryFile();
    }

    @Override
    public void onServerConfigChanged(JSONObject config) {
        if (config == null) {
            return;
        }
        if (!ProcessUtils.isMainProcess(Cls.getClsDepend().getContext())) {
            return;
        }

        JSONObject jsonObject = config.optJSONObject("storage");
        if (jsonObject == null) {
            return;
        }
        // A missing key reads as -1, so missing, zero or negative values all leave the current
        // limit in place.
        int configMaxFile = jsonObject.optInt("max_files", -1);
        if (configMaxFile > 0) {
            this.mMaxFiles = configMaxFile;
        }

        // max_hours may be fractional: 1.5 becomes (long)(1.5 * 3,600,000) = 5,400,000 ms, and
        // zero, negative or missing values leave the expiry unchanged.
        double configExpiredHour = jsonObject.optDouble("max_hours", -1);
        if (configExpiredHour > 0) {
            mLogExpiredTimeMs = (long) (configExpiredHour * HOUR_TO_MS);
        }
    }
}
