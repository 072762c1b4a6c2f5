/*
 * Bridges Unity game code to a performance-hint client through a lazily created singleton. The
 * singleton owns one single-thread executor, so every hint call is queued and runs in submission
 * order off the caller's thread. init must come first: it stores the Unity object and method
 * names, caches the client and queues the connection listeners. On connection, the client
 * registers a notifier whose values are forwarded to Unity's temperature method. The init method
 * then receives "true", or the error message if the connection failed. Each hint method returns at
 * once, and the client's own result is only logged.
 */
package com.oppo.HyperBoost;

import android.app.Activity;
import android.util.Log;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;
import com.oplus.ocs.hyperboost.HyperBoostCallback;
import com.oplus.ocs.hyperboost.HyperBoostUnit;
import com.oplus.ocs.hyperboost.HyperBoostUnitClient;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HyperBoostImpl {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile HyperBoostImpl sInstance;

    /**
     * Static and created once under the class lock. Its single worker thread serializes all queued
     * client calls, so hints run in the order they were made.
     */
    private static ExecutorService executorService;
    private String TAG = "HyperBoostImpl";

    public boolean isDebug = true;

    /**
     * Unity object that receives every callback. With the next two fields, it names the methods
     * that receive the init outcome and the notifier values.
     */
    private static String mGameObjectName;
    private static String mInitFunctionName;
    private static String mTemperatureFunctionName;
    private volatile HyperBoostUnitClient hyperBoostUnit = null;

    public static HyperBoostImpl getInstance() {
        if (sInstance == null) {
            synchronized (HyperBoostImpl.class) {
                // The executor is created inside the lock before the instance, so any instance
                // handed out already has an executor behind it.
                if (executorService == null) {
                    executorService =  Executors.newSingleThreadExecutor(r -> {
                        Thread thread = new Thread(r);
                        thread.setName("HyperBoostThread");
                        return thread;
                    });
                }

                if (sInstance == null) {
                    sInstance = new HyperBoostImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * The client calls this with each notified value. The value becomes the message argument for
     * the temperature method, sent to whichever names the latest init stored.
     */
    private final HyperBoostCallback mHyperBoostCallBack = (param) -> {
        if (isDebug) {
            Log.d(TAG, "receive ret from device: " + param);
        }

        UnityPlayer.UnitySendMessage(mGameObjectName, mTemperatureFunctionName, param);
    };

    /**
     * The Unity target names are static, so a later init call overwrites them for every callback.
     * The client is looked up here; the listener setup runs on the executor, and this method
     * returns before it finishes.
     */
    public void init(Activity act, String gameObjectName, String initFunctionName, String temperatureFunctionName) {
        if (isDebug) {
            Log.d(TAG, " ,init gameObjectName:" + gameObjectName  + " ,mVAPTFunctionName:" + initFunctionName);
        }

        mGameObjectName = gameObjectName;
        mInitFunctionName = initFunctionName;
        mTemperatureFunctionName = temperatureFunctionName;

        // Assigned before the task is queued, so the version getter and the queued tasks see it.
        hyperBoostUnit = HyperBoostUnit.getHyperBoostClient(act);
        // The listeners are added on the executor thread, and each step looks the client up again
        // through getHyperBoostClient rather than using the cached field.
        executorService.execute(() -> {
            HyperBoostUnit.getHyperBoostClient(act)
                    .addOnConnectionSucceedListener(new OnConnectionSucceedListener() {
                        @Override
                        public void onConnectionSucceed() {
                            // Registration and notifier hookup happen only after a successful
                            // connection and before Unity receives "true". By then the temperature
                            // callback is in place.
                            HyperBoostUnit.getHyperBoostClient(act).registerClient();
                            HyperBoostUnit.getHyperBoostClient(act).registerNotifier(mHyperBoostCallBack);

                            // call back to unity
                            UnityPlayer.UnitySendMessage(mGameObjectName, mInitFunctionName, "true");
                        }
                    });
            HyperBoostUnit.getHyperBoostClient(act)
                    .addOnConnectionFailedListener(new OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // On failure Unity receives the error text instead of "true". Any
                            // value other than "true" at the init method therefore means the
                            // connection did not succeed.
                            UnityPlayer.UnitySendMessage(mGameObjectName, mInitFunctionName, connectionResult.getErrorMessage());
                        }
                    });
        });

    }

    /**
     * This runs on the caller's thread, not the executor. hyperBoostUnit is null until init has
     * been called.
     */
    public int getHyperBoostVersion() {
        int version = hyperBoostUnit.getVersion();
        if (isDebug) {
            Log.d(TAG, "getHyperBoostVersion: " + version);
        }
        return version;
    }

    public boolean specificAction(String action) {
        // The action runs later on the executor. The false returned below is fixed and does not
        // come from the client, whose result is only logged.
        executorService.execute(() -> {
            // If action is null, the NullPointerException is thrown on the executor thread, not to
            // the caller.
            boolean result = hyperBoostUnit.specificAction(action.toString());
            if (isDebug) {
                Log.d(TAG, "specificAction: ----> " + result);
            }
        });

        return false;
    }

    public boolean gameBootCompleted() {
        // Each hint method follows this pattern: queue the client call, log its result on the
        // executor thread, and return false at once.
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameBootCompleted();
            if (isDebug) {
                Log.d(TAG, "gameBootCompleted: ---->" + result);
            }
        });

        return false;
    }

    public boolean gameSceneStart() {
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameSceneStart();
            if (isDebug) {
                Log.d(TAG, "gameSceneStart: ---->" + result);
            }
        });

        return false;
    }

    public boolean gameSceneEnd() {
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameSceneEnd();
            if (isDebug) {
                Log.d(TAG, "gameSceneEnd: ---->" + result);
            }
        });

        return false;
    }

    /**
     * val and params are passed to the client unchanged. This holds for each of the two-int hint
     * methods.
     */
    public boolean gameActionLoading(int val, int params) {
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameActionLoading(val, params);
            if (isDebug) {
                Log.d(TAG, "gameActionLoading: ---->" + result);
            }
        });

        return false;
    }

    public boolean gameActionBurst(int val, int params) {
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameActionBurst(val, params);
            if (isDebug) {
                Log.d(TAG, "gameActionBurst: ---->" + result);
            }
        });

        return false;
    }

    public boolean gameActionDdr(int val, int params) {
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameActionDdr(val, params);
            if (isDebug) {
                Log.d(TAG, "gameActionDdr: ---->" + result);
            }
        });

        return false;
    }

    public boolean gameActionGpu(int val, int params) {
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameActionGpu(val, params);
            if (isDebug) {
                Log.d(TAG, "gameActionGpu: ---->" + result);
            }
        });

        return false;
    }

    public boolean gameActionEnd() {
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameActionEnd();
            if (isDebug) {
                Log.d(TAG, "gameActionEnd: ---->" + result);
            }
        });

        return false;
    }

    /**
     * Same queued pattern as above, except that the second argument is a boolean passed straight
     * to the client.
     */
    public boolean gameActionBind(int val, boolean params) {
        executorService.execute(() -> {
            boolean result = hyperBoostUnit.gameActionBind(val, params);
            if (isDebug) {
                Log.d(TAG, "gameActionBind: ---->" + result);
            }
        });

        return false;
    }
}
