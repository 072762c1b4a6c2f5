/*
 * Configures the shared reporter for REALTIME data: its own path, a 5 s report interval, a
 * one-file threshold, a 512 KB body limit, a retry interval table and a 10 s to 15 min range for
 * server drop intervals. onServerConfigChanged reads the "realtime_report" object to adjust the
 * interval and body limit at runtime.
 */
package com.bytedance.frameworks.baselib.cls.report;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;

import org.json.JSONObject;

public class ClsRealtimeLogReporter extends ClsReportLogReporter {

    private static final String TAG = ClsRealtimeLogReporter.class.getSimpleName();

    /**
     * Indexed by the parent class; the unit is set there.
     */
    private static final int[] REALTIME_RETRY_INTERVAL = new int[]{0, 5, 20, 80, 160, 320};
    private static final String CLS_REALTIME_REPORT_PATH = "/cls/log/realtime_collect";
    private static final int DEFAULT_REPORT_INTERVAL = 5 * 1000;
    private static final int DEFAULT_REPORT_FILES = 1;
    private static final int DEFAULT_MAX_REPORT_BODY_SIZE = 512 * 1024;
    /**
     * Floor for a server-supplied body limit, so config cannot shrink a request below 64 KB.
     */
    private static final int MIN_REPORT_BODY_SIZE = 64 * 1024;
    private static final int MIN_SERVER_DROPED_REPORT_INTERVAL = 10 * 1000;
    private static final int MAX_SERVER_DROPED_REPORT_INTERVAL = 15 * 60 * 1000;

    public ClsRealtimeLogReporter(Context context,
                           DiskStorageHelper diskStorageHelper,
                           IReportEventObserver reportEventObserver) {
        super(context,
                diskStorageHelper,
                DEFAULT_REPORT_INTERVAL,
                DEFAULT_REPORT_FILES,
                reportEventObserver,
                ClsDataType.REALTIME,
                CLS_REALTIME_REPORT_PATH,
                DEFAULT_MAX_REPORT_BODY_SIZE,
                REALTIME_RETRY_INTERVAL,
                MIN_SERVER_DROPED_REPORT_INTERVAL,
                MAX_SERVER_DROPED_REPORT_INTERVAL);
    }

    @Override
    public void onServerConfigChanged(JSONObject configJson) {
        if (configJson == null) {
            return;
        }
        JSONObject cfgRealtime = configJson.optJSONObject("realtime_report");
        if (cfgRealtime == null) {
            return;
        }
        // report interval of realtime logs
        int reportIntervalMs = cfgRealtime.optInt("report_interval_ms", -1);
        // A new positive interval is always stored, but the running task is reset only while
        // mServerDropedReportInterval is -1; otherwise the stored value waits.
        if (reportIntervalMs > 0 && reportIntervalMs != mReportInterval) {
            mReportInterval = reportIntervalMs;
            if (mServerDropedReportInterval == -1) {
                resetReportTask(mReportInterval);
            }
        }
        // max body bytes of single report
        int maxBodyBytes = cfgRealtime.optInt("max_body_bytes", -1);
        if (maxBodyBytes > 0) {
            // Example: 32768 becomes 65536, while 1048576 is kept as given.
            mMaxReportBodyBytes = Math.max(maxBodyBytes, MIN_REPORT_BODY_SIZE);
        }
    }
}
