/*
 * Reads an attribution string from the optional HumeSDK library through reflection on a background
 * thread and keeps the latest value in a volatile static field, which any thread can read through
 * getAttributionEx. init stores the application context and starts the reader thread. The reader
 * first publishes the value cached in SharedPreferences. It then installs an APK-path proxy,
 * queries the SDK, and either caches a new non-empty result or falls back to the cache. Failures,
 * including the SDK being absent, are logged as warnings and leave an empty or cached value
 * instead of throwing.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 字节跳动 Hume 归因信息封装。
 * <p>
 * 弱依赖 {@code com.bytedance.hume.readapk.HumeSDK}：
 * <ul>
 *     <li>通过 {@link Class#forName(String)} 反射加载，禁止直接引用；</li>
 *     <li>SDK 不在类路径、运行时抛出异常时，catch 打印 Warning 后返回空。</li>
 * </ul>
 * <p>
 * 归因信息在独立线程中读取，并通过 sp 缓存。
 */
public class AttributionHelper {
    private static final String TAG = "AttributionHelper";

    private static final String CLASS_HUME_SDK = "com.bytedance.hume.readapk.HumeSDK";
    private static final String CLASS_APK_PATH_FETCHER = "com.bytedance.hume.readapk.IApkPathFetcher";

    private static final String METHOD_FETCH_APK_PATH = "fetchApkPath";
    private static final String METHOD_GET_EXTRA = "getExtra";
    private static final String METHOD_SET_APK_PATH_FETCHER = "setApkPathFetcher";

    private static final String SP_NAME = "sp_attribution_cache";
    private static final String KEY_ATTRIBUTION_EX = "key_attribution_ex";

    /**
     * Used by the proxy when the SDK calls fetchApkPath without a Context argument.
     */
    private static volatile Context sAppContext;
    /**
     * Starts as "" and is written only by the worker thread; volatile so other threads see the new
     * value without locking.
     */
    private static volatile String sAttributionEx = "";

    /**
     * 后台线程读取 Hume 归因，读取失败回退 SharedPreferences 缓存。
     */
    public static void init(final Context context) {
        // A null context makes init a no-op, and getAttributionEx keeps returning "".
        if (context == null) return;
        sAppContext = context.getApplicationContext();
        try {
            final Context appContext = sAppContext;
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Publishing the cached value first lets callers read a previously stored
                    // result while the SDK query is still running.
                    sAttributionEx = getCachedString(appContext, KEY_ATTRIBUTION_EX);
                    readAttributionEx(appContext);
                }
            }, "attribution-reader");
            worker.start();
        } catch (Throwable e) {
            Log.w(TAG, "init, Throwable: " + e.toString());
        }
    }

    /** 返回当前的归因字符串；未初始化或为空时返回 ""。 */
    public static String getAttributionEx() {
        String v = sAttributionEx;
        return v == null ? "" : v;
    }

    private static void readAttributionEx(Context context) {
        String ex = "";
        try {
            Class<?> humeClass = Class.forName(CLASS_HUME_SDK);
            trySetApkPathFetcher(humeClass);
            Method get = humeClass.getMethod(METHOD_GET_EXTRA, Context.class);
            Object value = get.invoke(null, context);
            // A non-String return counts as empty, which leads to the cache fallback below.
            if (value instanceof String) ex = (String) value;
            ex = normalizeExtra(ex);
        } catch (Throwable e) {
            Log.w(TAG, "readAttributionEx, Throwable: " + e.toString());
        }
        // Empty results never overwrite the cache. For example, an SDK return of "{}" normalizes
        // to "", so the stored value is loaded instead, while a value such as "abc" is saved and
        // used.
        if (TextUtils.isEmpty(ex)) {
            ex = getCachedString(context, KEY_ATTRIBUTION_EX);
        } else {
            putCachedString(context, KEY_ATTRIBUTION_EX, ex);
        }
        sAttributionEx = ex != null ? ex : "";
        Log.i(TAG, "readAttributionEx, length: " + sAttributionEx.length());
    }

    /**
     * 给 Hume 注入 IApkPathFetcher（返回主 apk 路径）。
     */
    private static void trySetApkPathFetcher(Class<?> humeClass) {
        try {
            Class<?> fetcherInterface = Class.forName(CLASS_APK_PATH_FETCHER);
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String name = method.getName();
                    if (METHOD_FETCH_APK_PATH.equals(name)) {
                        Context c = null;
                        if (args != null && args.length > 0 && args[0] instanceof Context) {
                            c = (Context) args[0];
                        }
                        if (c == null) c = sAppContext;
                        if (c == null) return "";
                        return c.getApplicationInfo().sourceDir;
                    }
                    return invokeObjectMethod(proxy, method, args);
                }
            };

            Object fetcher = Proxy.newProxyInstance(
                    fetcherInterface.getClassLoader(),
                    new Class<?>[]{fetcherInterface},
                    handler
            );

            Method setFetcher = humeClass.getMethod(METHOD_SET_APK_PATH_FETCHER, fetcherInterface);
            setFetcher.invoke(null, fetcher);
        } catch (Throwable e) {
            Log.w(TAG, "trySetApkPathFetcher, Throwable: " + e.toString());
        }
    }

    /**
     * Gives the proxy identity behaviour: hashCode is the identity hash, equals is true only for
     * the same proxy instance, toString is a fixed label, and any other method returns null.
     */
    private static Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if ("hashCode".equals(name)) return System.identityHashCode(proxy);
        if ("equals".equals(name)) return args != null && args.length > 0 && proxy == args[0];
        if ("toString".equals(name)) return "AttributionHelper$ApkPathFetcher";
        return null;
    }

    /**
     * Trims whitespace and maps blank text and the empty JSON object to "", so null, "   " and "
     * {} " all yield "".
     */
    private static String normalizeExtra(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        return trimmed.isEmpty() || "{}".equals(trimmed) ? "" : trimmed;
    }

    /**
     * Returns "" rather than null when the key is absent or the read fails.
     */
    private static String getCachedString(Context context, String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String v = sp.getString(key, "");
            return v != null ? v : "";
        } catch (Throwable e) {
            Log.w(TAG, "getCachedString, Throwable: " + e.toString());
            return "";
        }
    }

    private static void putCachedString(Context context, String key, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // apply() writes to disk asynchronously, so the in-memory preferences change at once
            // but the file is written later.
            sp.edit().putString(key, value).apply();
        } catch (Throwable e) {
            Log.w(TAG, "putCachedString, Throwable: " + e.toString());
        }
    }
}
