/*
 * Sets up the base reporter for COMMON-type logs with its defaults: a 60 s interval, a 4-file
 * threshold, a 1 MiB body limit, a retry table and bounds for the server-drop interval. It then
 * lets the "report" section of the server config override those limits at run time. Missing or
 * non-positive config values leave the current settings as they are.
 */
package com.bytedance.frameworks.baselib.cls.report;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;

import org.json.JSONObject;

public class ClsCommonLogReporter extends ClsReportLogReporter {
    private static final String CLS_REPORT_PATH = "/cls/log/collect";

    /**
     * Floor for any server-supplied body limit, so a config cannot shrink request bodies below 256
     * KiB.
     */
    private static final int MIN_REPORT_BODY_SIZE = 1024 * 256; // 256K
    private static final int DEFAULT_MAX_REPORT_BODY_SIZE = 1024 * 1024;

    private static final int DEFAULT_REPORT_FILES = 4;

    private static final int DEFAULT_REPORT_INTERVAL = 1000 * 60; // 60s

    private static final int MIN_SERVER_DROPED_REPORT_INTERVAL = 1000 * 60 * 2; // 2min

    private static final int MAX_SERVER_DROPED_REPORT_INTERVAL = 1000 * 60 * 30; // 30min

    private static final int[] COMMON_RETRY_INTERVAL = new int[]{0, 120, 240, 480, 960, 1920};

    public ClsCommonLogReporter(
            Context context,
            DiskStorageHelper diskStorageHelper,
            IReportEventObserver reportEventObserver) {
        super(
                context,
                diskStorageHelper,
                DEFAULT_REPORT_INTERVAL,
                DEFAULT_REPORT_FILES,
                reportEventObserver,
                ClsDataType.COMMON,
                CLS_REPORT_PATH,
                DEFAULT_MAX_REPORT_BODY_SIZE,
                COMMON_RETRY_INTERVAL,
                MIN_SERVER_DROPED_REPORT_INTERVAL,
                MAX_SERVER_DROPED_REPORT_INTERVAL);
    }

    @Override
    public void onServerConfigChanged(JSONObject config) {
        JSONObject reportConfig = config.optJSONObject("report");
        if (reportConfig == null) {
            return;
        }
        // The default of -1 makes a missing key fail the positive check; small values are raised,
        // e.g. 100000 becomes 262144.
        int maxReportBodySize = reportConfig.optInt("max_body_bytes", -1);
        if (maxReportBodySize > 0) {
            mMaxReportBodyBytes = Math.max(maxReportBodySize, MIN_REPORT_BODY_SIZE);
        }
        int limitCount = reportConfig.optInt("file_count", -1);
        if (limitCount > 0) {
            mReportFileThreshold = limitCount;
        }
        int reportInterval = reportConfig.optInt("interval", -1);
        // Config gives seconds and the field holds milliseconds, e.g. 30 becomes 30000; an
        // unchanged value skips the reschedule.
        if (reportInterval > 0 && mReportInterval != reportInterval * 1000) {
            mReportInterval = reportInterval * 1000;
            // The running task is rescheduled only while mServerDropedReportInterval is -1;
            // otherwise the new interval is stored but the current schedule is left alone.
            if (mServerDropedReportInterval == -1) {
                resetReportTask(mReportInterval);
            }
        }
        int protectTimeout = reportConfig.optInt("protect_timeout", -1);
        if (protectTimeout > 0) {
            // Converts seconds to milliseconds, like the interval above.
            mPostRequestProtectTimeout = protectTimeout * 1000;
        }
    }
}
