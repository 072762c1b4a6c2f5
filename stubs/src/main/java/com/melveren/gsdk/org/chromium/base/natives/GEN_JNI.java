// Stand-in for the native network engine's JNI entry points (GEN_JNI): Java methods that hand out handles and call the context back.
package com.melveren.gsdk.org.chromium.base.natives;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GEN_JNI {
    private static final String TAG = "GEN_JNI";
    public static boolean TESTING_ENABLED = false;
    public static boolean REQUIRE_MOCK = false;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    /** Storage path of each config handle not yet turned into an adapter. */
    private static final Map<Long, String> sConfigs = new ConcurrentHashMap<>();
    /** The fields of the last AppInfo the engine read, by field name. */
    public static volatile Map<String, Object> appInfo;

    /**
     * The handle is a counter value, not a native object; logLevel, verbose logging and thread
     * priority are only logged, and no engine is set up.
     */
    public static long com_melveren_gsdk_net_impl_GameSdkContext_createGameSdkContextConfig(
            boolean enableVerboseLog, int logLevel, String netLogPath, int threadPriority) {
        long config = sNextHandle.getAndIncrement();
        sConfigs.put(config, netLogPath);
        Log.i(TAG, "createGameSdkContextConfig(" + enableVerboseLog + ", " + logLevel + ", " + netLogPath + ", "
                + threadPriority + ") => " + config);
        return config;
    }

    /** Returns 0 for a config handle it did not hand out. */
    public static long com_melveren_gsdk_net_impl_GameSdkContext_createGameSdkContextAdapter(long config) {
        long adapter = sConfigs.remove(config) != null ? sNextHandle.getAndIncrement() : 0;
        Log.i(TAG, "createGameSdkContextAdapter(" + config + ") => " + adapter);
        return adapter;
    }

    public static void com_melveren_gsdk_net_impl_GameSdkContext_setGetDomainDefaultJSON(long config, String json) {
        Log.i(TAG, "setGetDomainDefaultJSON(" + config + ", " + json + ")");
    }

    /**
     * Frees nothing, and handles are never checked again after this.
     */
    public static void com_melveren_gsdk_net_impl_GameSdkContext_destroy(long adapter, Object caller) {
        Log.i(TAG, "destroy(" + adapter + ")");
    }

    /** Starts the network thread, which reads the app info and reports the init complete, as the engine does. */
    public static void com_melveren_gsdk_net_impl_GameSdkContext_initRequestContextOnInitThread(long adapter, final Object caller) {
        Log.i(TAG, "initRequestContextOnInitThread(" + adapter + ")");
        // Only the Java callbacks run, on a plain new thread, and no native network stack starts.
        // A failure in any callback is logged, and onContextInitCompleted is then never called.
        new Thread(() -> {
            try {
                callBack(caller, "initNetworkThread");
                Object info = callBack(caller, "onGetAppInfo");
                Map<String, Object> fields = new HashMap<>();
                for (Field f : info == null ? new Field[0] : info.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    fields.put(f.getName(), f.get(info));
                }
                appInfo = fields;
                Log.i(TAG, "onGetAppInfo: appId=" + fields.get("mAppId") + ", deviceId=" + fields.get("mDeviceId")
                        + ", osApi=" + fields.get("mOSApi") + ", abi=" + fields.get("mAbi"));
                callBack(caller, "onContextInitCompleted");
            } catch (Exception e) {
                Log.e(TAG, "init on network thread failed", e);
            }
        }).start();
    }

    public static void com_melveren_gsdk_net_impl_GameSdkContext_reportNetDiagnosisUserLog(long adapter, Object caller, String userLog) {
        Log.i(TAG, "reportNetDiagnosisUserLog(" + adapter + ", " + userLog + ")");
    }

    private static Object callBack(Object caller, String name) throws Exception {
        Method m = caller.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(caller);
    }
}
