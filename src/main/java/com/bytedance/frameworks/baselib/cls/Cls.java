/*
 * Static entry point for log reporting, which must be initialized before use. init checks that the
 * host dependency supplies both the settings and report domains, stores it, picks the log level
 * and creates the config manager singleton. Each report call wraps the bytes, log type, data type
 * and optional ApiFilter in a ClsDataWrapper on the caller's thread. It then posts a task to the
 * IO queue, where ClsDataProcessor handles the wrapper. Reports made before init are dropped with
 * an error log, and the BOE proxy flag set here is read by ClsLog when it filters pushed messages.
 */
package com.bytedance.frameworks.baselib.cls;

import android.util.Log;

import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.data.ClsDataProcessor;
import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsDataWrapper;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpServiceManager;
import com.bytedance.frameworks.baselib.cls.httpservice.IHttpService;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.DataProcessUtils;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Cls {

    public static final String DOMAIN_SETTINGS_KEY = "settings_domain";
    public static final String DOMAIN_REPORT_KEY = "report_domain";
    private static final String TAG = "Cls";
    /**
     * Null means not initialized; report calls and setBdClsSdkEnabled use this to decide whether
     * to return early.
     */
    private static volatile IClsDepend mClsDepend;
    /**
     * ClsLog.handleCLSFrontierMessage compares this with the message's isBoe argument and drops
     * the message when they differ.
     */
    private static final AtomicBoolean sEnableBoeProxy = new AtomicBoolean(false);
    private static boolean sInitialized = false;
    private static final Object sInitLock = new Object();

    public static void init(IClsDepend clsDepend) {
        // Once a dependency is stored, later calls return at once without validating their
        // argument.
        if (mClsDepend != null) return;
        // Both keys must map to non-null arrays; otherwise init throws IllegalArgumentException
        // and the SDK stays uninitialized.
        if (clsDepend.getClsServiceDomainMap() == null ||
            clsDepend.getClsServiceDomainMap().get(Cls.DOMAIN_SETTINGS_KEY) == null ||
            clsDepend.getClsServiceDomainMap().get(Cls.DOMAIN_REPORT_KEY) == null) {
            mClsDepend = null;
            throw new IllegalArgumentException("you must set server config hosts");
        }

        // Only the first caller to reach the lock goes on; any later caller returns here.
        synchronized (sInitLock) {
            if (sInitialized) return;
            sInitialized = true;
        }

        mClsDepend = clsDepend;

        // Debug mode logs at DEBUG level; otherwise only errors are logged.
        if (mClsDepend.enableDebug()) {
            Logger.setLogLevel(Log.DEBUG);
        } else {
            Logger.setLogLevel(Log.ERROR);
        }

        ClsConfigManager.inst();
    }

    public static IClsDepend getClsDepend() {
        return mClsDepend;
    }

    /**
     * 上报一般日志
     *
     * @param content  jsonArray包装成json等转成byte数组
     * @param logType  日志类型
     */
    public static void reportCommonLog(byte[] content, String logType) {
        reportLogInternal(content, logType, ClsDataType.COMMON);
    }

    /**
     * 上报一般日志
     *
     * @param content  jsonArray包装成json等转成byte数组
     * @param logType  日志类型
     */
    public static void reportCommonLog(JSONObject content, String logType) {
        // The JSON overload converts the object to bytes first, then takes the same path as the
        // byte-array version.
        reportLogInternal(DataProcessUtils.transJsonToBytes(content), logType, ClsDataType.COMMON);
    }

    /**
     * 上报实时日志
     *
     * @param content jsonArray包装成json等转成byte数组
     * @param logType 日志类型
     */
    public static void reportRealtimeLog(byte[] content, String logType) {
        reportLogInternal(content, logType, ClsDataType.REALTIME);
    }

    /**
     * 上报实时日志
     *
     * @param content jsonArray包装成json等转成byte数组
     * @param logType 日志类型
     */
    public static void reportRealtimeLog(JSONObject content, String logType) {
        reportLogInternal(DataProcessUtils.transJsonToBytes(content), logType, ClsDataType.REALTIME);
    }

    /**
     * 上报ttnet api监控数据
     *
     * @param apiFilter 监控的url信息
     * @param content  jsonArray包装成json等转成byte数组
     * @param logType  日志类型, only melveren_api allowed
     */
    public static void reportMelveRenApiLog(ApiFilter apiFilter, byte[] content, String logType) {
        // Calling equals on the constant also rejects a null logType without throwing.
        if (!ApiFilter.API_LOG_TYPE.equals(logType)) {
            Logger.d(TAG, "only melveren can use this interface");
            return;
        }
        // Uses the COMMON data type, like reportCommonLog, but attaches the ApiFilter to the
        // wrapper.
        reportLogInternal(content, logType, ClsDataType.COMMON, apiFilter);
    }

    private static void reportLogInternal(byte[] content, String logType, ClsDataType dataType) {
        reportLogInternal(content, logType, dataType, null);
    }

    /**
     * The init check and the wrapper are handled on the caller's thread; only processInput runs on
     * the IO task.
     */
    private static void reportLogInternal(byte[] content, String logType, ClsDataType dataType, ApiFilter apiFilter) {
        if (mClsDepend == null) {
            Logger.e(TAG, "you must init cls first");
            return;
        }
        final ClsDataWrapper clsDataWrapper = new ClsDataWrapper(content, logType, dataType, apiFilter);
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                ClsDataProcessor.inst().processInput(clsDataWrapper);
            }
        });
    }

    public static void registerHttpService(IHttpService clsHttpService) {
        HttpServiceManager.registerService(clsHttpService);
    }

    public static void enableBoeProxy(boolean enable) {
        sEnableBoeProxy.set(enable);
    }

    public static boolean isBoeProxyEnable() {
        return sEnableBoeProxy.get();
    }

    /**
     * Before init this does nothing, so the setting is not kept for later.
     */
    public static void setBdClsSdkEnabled(boolean enable) {
        if (mClsDepend == null) return;
        ClsConfigManager.inst().setClsSdkEnabled(enable);
    }

}
