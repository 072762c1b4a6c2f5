/*
 * Writes tagged logs for later retrieval and accepts pushed retrieve tasks. init needs Cls to be
 * initialized first. It runs ClsRetrieveLogProcessor.init on the IO queue, and only after that
 * finishes does it set sInited. Writes wrap their bytes as RETRIEVE data and post writeLog to the
 * IO queue. Pushed messages are checked against the BOE proxy flag, parsed as JSON and passed to
 * ClsRetrieveTaskManager in FRONTIER mode. Writes and messages are dropped until sInited is set.
 */
package com.bytedance.frameworks.baselib.cls;

import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsDataWrapper;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrieveLogProcessor;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrieveTaskManager;
import com.bytedance.frameworks.baselib.cls.retrive.RetrieveTaskMode;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.DataProcessUtils;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClsLog {

    private static final String TAG = "ClsLog";

    /**
     * Becomes true only after the processor's init has run on the IO thread; writes and pushed
     * messages check this flag.
     */
    private static final AtomicBoolean sInited = new AtomicBoolean(false);
    private static final AtomicBoolean sEnableFrontierPush = new AtomicBoolean(false);

    /**
     * Set at once on the first accepted init, so a second init returns even while the first one's
     * async work is still pending.
     */
    private static boolean sInitialized = false;
    private static final Object sInitLock = new Object();

    public static void init(final ClsLogConfig config) {
        if (config == null) return;

        // Returning here leaves sInitialized false, so init can be called again after Cls.init.
        if (Cls.getClsDepend() == null) {
            Logger.d(TAG, "you must inject clsdepend first");
            return;
        }

        synchronized (sInitLock) {
            if (sInitialized) return;
            sInitialized = true;
        }

        // Because sInited is set at the end of this task, a write made right after init returns
        // may still be rejected.
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                ClsRetrieveLogProcessor.inst().init(config);
                sInited.set(true);
            }
        });

    }

    /**
     * 写日志
     *
     * @param content 要打包的日志内容byte数组
     * @param tag     日志tag
     */
    public static void writeBytesWithTag(byte[] content, String tag) {
        writeDataWithTagInternal(content, tag);
    }

    /**
     * 写日志
     *
     * @param content 要打包的日志内容JSONObject
     * @param tag     日志tag
     */
    public static void writeJSONWithTag(JSONObject content, String tag) {
        writeDataWithTagInternal(DataProcessUtils.transJsonToBytes(content), tag);
    }

    /**
     * 写日志
     *
     * @param content 要打包的日志内容String
     * @param tag     日志tag
     */
    public static void writeStringWithTag(String content, String tag) {
        // getBytes uses the platform default charset, and a null content throws here.
        writeDataWithTagInternal(content.getBytes(), tag);
    }

    private static void writeDataWithTagInternal(byte[] content, String tag) {
        if (!sInited.get()) {
            Logger.e(TAG, "you must init clsLog first");
            return;
        }
        // The tag goes into the wrapper's log type slot, with the RETRIEVE data type.
        final ClsDataWrapper clsDataWrapper = new ClsDataWrapper(content, tag, ClsDataType.RETRIEVE, null);
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                ClsRetrieveLogProcessor.inst().writeLog(clsDataWrapper);
            }
        });
    }

    /**
     * 处理前端下发的拉取任务
     *
     * @param payloadBytes 前端下发byte数组
     */
    public static void handleCLSFrontierMessage(byte[] payloadBytes, Map<String, String> headerMap, boolean isBoe) {
        Logger.d(TAG, "handleCLSFrontierMessage");
        if (!sInited.get() || payloadBytes == null) {
            Logger.d(TAG, "clslog is not initialized");
            return;
        }

        // For example, with the BOE proxy enabled, a message with isBoe false is ignored.
        if (Cls.isBoeProxyEnable() != isBoe) {
            Logger.d(TAG, "boe proxy not match");
            return;
        }

        try {
            // Decoding and parsing happen on the caller's thread, so a malformed payload is caught
            // below and no task is posted.
            final String retrieveTaskStr = new String(payloadBytes);
            final JSONObject retrieveTaskJson = new JSONObject(retrieveTaskStr);
            ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
                @Override
                public void run() {
                    ClsRetrieveTaskManager.inst().parseRetrieveTask(retrieveTaskJson, RetrieveTaskMode.FRONTIER);
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * 设置是否启用前端push
     *
     * @param enable 是否启用
     */
    public static void enableCLSFrontierPushMessage(boolean enable) {
        Logger.d(TAG, "enableCLSFrontierPushMessage " + enable);
        // The flag is only stored here and read back through isCLSFrontierPushMessageEnable.
        sEnableFrontierPush.set(enable);
    }

    public static boolean isCLSFrontierPushMessageEnable() {
        return sEnableFrontierPush.get();
    }

}
