/*
 * Picks a vendor-specific OAID reader from OAIDFactory and runs it on one shared background
 * HandlerThread, delivering the identifier either to a Unity GameObject by reflection or back to a
 * blocked caller. Both entry points first reject the device when the factory returns no reader or
 * the reader says it is unsupported, so the worker only runs doGet on a supported reader. Every
 * read, async or sync, is posted to the same looper, so each doGet starts one after another in
 * posting order and a slow reader delays the ones queued behind it. The async path trims the id
 * and treats a blank one as failure; the sync path waits on a one-count latch.
 */
package com.privotix.cndeviceinfo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.privotix.cndeviceinfo.oaid.BaseOAID;
import com.privotix.cndeviceinfo.oaid.IOAIDCallback;
import com.privotix.cndeviceinfo.oaid.OAIDFactory;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * OAID 采集器：供 Unity 侧调用。
 *
 * 提供两种调用方式：
 *  - getOAIDAsync : 异步调用，OAID 就绪后由本类通过 UnitySendMessage 回调 Unity
 *  - getOAID      : 同步阻塞调用，直接返回 OAID 字符串（有 3 秒超时）
 */
public class OAIDCollector {
    private static final String TAG = "OAIDCollector";
    /**
     * Upper bound, in seconds, that getOAID waits before returning whatever result holds at that
     * moment.
     */
    private static final int TIMEOUT_SEC = 3;

    // 复用单个 WorkerThread
    private static final HandlerThread sWorker = new HandlerThread("cn-oaid-worker");
    /**
     * Bound to sWorker's looper in the static block; every read posted here runs on that one
     * thread.
     */
    private static final Handler sHandler;

    static {
        // getLooper returns null for a thread that has not been started, so start must come before
        // the Handler is built.
        sWorker.start();
        sHandler = new Handler(sWorker.getLooper());
    }

    // ------------------------------------------------------------------ //
    //  异步接口                                                             //
    // ------------------------------------------------------------------ //

    /**
     * 异步获取 OAID，完成后通过 UnitySendMessage 回调 Unity。
     *
     * @param context         Activity 或 Application Context
     * @param gameObjectName  接收回调的 GameObject 名称
     * @param successMethod   成功回调方法名（参数为 oaid）
     * @param failMethod      失败回调方法名（参数为失败原因）
     */
    public static void getOAIDAsync(Context context,
                                    final String gameObjectName,
                                    final String successMethod,
                                    final String failMethod) {
        // A new reader is made for each call, chosen from the device manufacturer and brand.
        final BaseOAID impl = OAIDFactory.create();
        // An unsupported device gets the fail callback at once on the calling thread rather than
        // on the worker.
        if (impl == null || !impl.isSupported(context)) {
            Log.w(TAG, "getOAIDAsync: device not supported, impl=" + impl);
            sendToUnity(gameObjectName, failMethod, "OAIDCollector: device not supported");
            return;
        }

        // The queued Runnable captures the application context instead of the caller's context,
        // which may be an Activity.
        final Context appCtx = context.getApplicationContext();
        // doGet runs on the worker thread; the callbacks below run on whatever thread the reader
        // calls them from and send to Unity from there.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                impl.doGet(appCtx, new IOAIDCallback() {
                    @Override
                    public void onSuccess(String id) {
                        // Null and whitespace-only ids both become empty here, e.g. a single space
                        // trims to an empty string and goes to failMethod.
                        String v = id == null ? "" : id.trim();
                        if (v.isEmpty()) {
                            // 返回空字符串时当作失败处理
                            Log.w(TAG, "getOAIDAsync: onSuccess called with empty oaid, treating as fail");
                            sendToUnity(gameObjectName, failMethod, "empty oaid returned");
                            return;
                        }
                        Log.d(TAG, "getOAIDAsync: onSuccess oaid=" + v);
                        sendToUnity(gameObjectName, successMethod, v);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Falls back to unknown error when e is null or has no message, so Unity
                        // always receives a non-null argument.
                        String msg = (e != null && e.getMessage() != null)
                                ? e.getMessage()
                                : "unknown error";
                        Log.w(TAG, "getOAIDAsync: onFail msg=" + msg, e);
                        sendToUnity(gameObjectName, failMethod, msg);
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------ //
    //  同步接口（阻塞，最长 3 秒超时）                                      //
    // ------------------------------------------------------------------ //

    /**
     * 阻塞获取 OAID，最长等待 3 秒。
     * 会阻塞调用线程，不宜在主线程调用。
     *
     * @return OAID 字符串；失败或超时返回空字符串
     */
    public static String getOAID(Context context) {
        // One count, so whichever callback fires first releases the waiting caller.
        final CountDownLatch latch = new CountDownLatch(1);
        // Starts empty so that failure, timeout and interruption all return an empty string.
        final AtomicReference<String> result = new AtomicReference<>("");

        final BaseOAID impl = OAIDFactory.create();
        // An unsupported device returns at once without posting work or waiting.
        if (impl == null || !impl.isSupported(context)) return "";

        final Context appCtx = context.getApplicationContext();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                impl.doGet(appCtx, new IOAIDCallback() {
                    @Override
                    public void onSuccess(String id) {
                        // Unlike getOAIDAsync, a blank id is not turned into a failure here; it
                        // simply trims to an empty string.
                        result.set(id == null ? "" : id.trim());
                        latch.countDown();
                    }

                    @Override
                    public void onFail(Exception e) {
                        // 失败时 result 保持初始值空字符串
                        latch.countDown();
                    }
                });
            }
        });

        // An interrupt ends the wait early; the catch discards it and the method returns whatever
        // result holds at that moment.
        try {
            // 阻塞当前线程等待 onSuccess/onFail 触发，超过 3 秒视为超时
            latch.await(TIMEOUT_SEC, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }

        // 若超时则 result 仍为初始值空字符串
        return result.get();
    }

    // ------------------------------------------------------------------ //
    //  内部工具                                                             //
    // ------------------------------------------------------------------ //

    /**
     * 通过反射调用 UnityPlayer.UnitySendMessage。
     *
     * @param gameObjectName Unity 场景中的 GameObject 名称
     * @param method         要调用的方法名
     * @param arg            字符串参数
     */
    static void sendToUnity(String gameObjectName, String method, String arg) {
        try {
            // The class is resolved by name on every call, so this code compiles and loads without
            // Unity classes on its classpath.
            Class<?> player = Class.forName("com.unity3d.player.UnityPlayer");
            Method send = player.getDeclaredMethod(
                    "UnitySendMessage", String.class, String.class, String.class);
            send.setAccessible(true);
            // UnitySendMessage is static, so the target passed to invoke is null.
            send.invoke(null, gameObjectName, method, arg);
        } catch (Throwable t) {
            // UnityPlayer 类不存在等异常时只记录日志
            Log.e(TAG, "sendToUnity failed: " + t.toString());
        }
    }

}
