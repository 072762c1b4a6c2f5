/*
 * Holds one process-wide GameSdkContext, built lazily from a registered GameSdkAbsAdapter. The
 * adapter must be set (setGameSdkAdapter or tryInitGameSdk) before tryCreateGameSdkContext, which
 * uses double-checked locking on the class and feeds a builder the adapter's Android context, log
 * settings, an app-info provider and a monitor provider. Both providers read sGameSdkAdapter each
 * time they run, so replacing the adapter later changes what an already built context sees.
 * getGameSdkContext and reportNetDiagnosisUserLog fail while no context exists.
 */
package org.chromium.gsdk.engine;

import android.os.Build;
import android.util.Log;

import com.melveren.gsdk.net.impl.GameSdkAppInfoProvider;
import com.melveren.gsdk.net.impl.GameSdkContext;
import com.melveren.gsdk.net.impl.GameSdkContextBuilder;
import com.melveren.gsdk.net.impl.GameSdkMonitorProvider;
import com.melveren.gsdk.org.chromium.base.Logger;

public class GameSdkClient {
    public static final String GAME_SDK_NOT_INITIALIZED = "GameSdkContext has not been initialized.";
    public static final String TAG = "GameSdkClient";
    private static GameSdkAbsAdapter sGameSdkAdapter;
    /**
     * Volatile so threads that pass the unlocked null check in tryCreateGameSdkContext see a fully
     * built context.
     */
    private static volatile GameSdkContext sGameSdkContext;
    /**
     * Set only while tryInitGameSdk runs, so a nested call during initialisation returns false
     * instead of re-entering.
     */
    private static boolean sGameSdkIniting = false;
    private static ICronetBootFailureChecker sCronetBootFailureChecker;

    public static void setCronetBootFailureChecker(ICronetBootFailureChecker cronetBootFailureChecker) {
        sCronetBootFailureChecker = cronetBootFailureChecker;
    }

    /**
     * Builds a new AppInfo on every call from the current adapter plus Build fields, so it needs a
     * non-null adapter whenever the context asks for it.
     */
    private static final GameSdkAppInfoProvider sAppInfoProvider = new GameSdkAppInfoProvider() {
        @Override
        public AppInfo getAppInfo() {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppId(sGameSdkAdapter.getAppId());
            appInfo.setOSApi(String.valueOf(Build.VERSION.SDK_INT));
            appInfo.setDeviceId(sGameSdkAdapter.getDeviceId());
            appInfo.setDeviceType(Build.MODEL);
            appInfo.setSdkAppID("YOUR_SDK_APP_ID");
            appInfo.setOSVersion(getOSVersion());
            appInfo.setDevicePlatform("android");
            appInfo.setDeviceBrand(Build.BRAND);
            appInfo.setDeviceModel(Build.MODEL);
            appInfo.setAbi(getAbi());
            appInfo.setHostFirst("tnc3-alisc1.volces.com");
            appInfo.setHostSecond("tnc11-alisc1.volces.com");
            appInfo.setHostThird("tnc3-aliec2.volces.com");
            appInfo.setIsMainProcess("1");
            appInfo.setClsReportHosts(new String[]{"cls.volces.com"});
            appInfo.setClsSettingHosts(new String[]{"cls-setting.volces.com"});
            appInfo.setSecret(sGameSdkAdapter.getSecret());
            return appInfo;
        }
    };

    public static void setGameSdkAdapter(GameSdkAbsAdapter absGameSdkAdaptor) {
        GameSdkClient.sGameSdkAdapter = absGameSdkAdaptor;
    }

    /**
     * With bypassCheck false, a registered checker that returns false makes this throw
     * IllegalArgumentException; with no checker registered, creation proceeds. Once a context
     * exists, calls return at the first null check without touching the adapter or checker.
     */
    public static void tryCreateGameSdkContext(boolean bypassCheck) {
        if (GameSdkClient.sGameSdkContext == null) {
            synchronized (GameSdkClient.class) {
                if (GameSdkClient.sGameSdkContext == null) {
                    if (!bypassCheck && null != sCronetBootFailureChecker && !sCronetBootFailureChecker.isCronetBootFailureExpected()) {
                        Log.w(TAG, "isCronetBootFailureExpected return false.");
                        throw new IllegalArgumentException("isCronetBootFailureExpected return false.");
                    }
                    // Checked inside the lock after the checker, so a missing adapter throws
                    // rather than producing a context whose providers would dereference null.
                    if (GameSdkClient.sGameSdkAdapter == null) {
                        throw new IllegalArgumentException("GameSdkAdpater is null");
                    }
                    Log.w(TAG, "GameSdkClient tryCreateGameSdkContext");
                    GameSdkContextBuilder gameSdkContextBuilder = new GameSdkContextBuilder(sGameSdkAdapter.getContext());
                    if (sGameSdkAdapter.enableVerboseLog()) {
                        gameSdkContextBuilder.enableVerboseLog();
                    }
                    gameSdkContextBuilder.setLogLevel(sGameSdkAdapter.getLogLevel());
                    gameSdkContextBuilder.setAppInfoProvider(sAppInfoProvider);
                    // Forwards to whichever adapter is set when the event fires, not the one
                    // present at build time.
                    gameSdkContextBuilder.setAppMonitorProvider(new GameSdkMonitorProvider() {
                        @Override
                        public void sendAppMonitorEvent(String metricsName, String dimensionsData) {
                            sGameSdkAdapter.sendAppMonitorEvent(metricsName, dimensionsData);
                        }
                    });
                    // Assigned only after the builder is fully configured; the volatile write
                    // publishes it to unsynchronised readers.
                    sGameSdkContext = gameSdkContextBuilder.build();
                }
            }
        }
    }

    /**
     * Returns true only when this call created the context; false if one already exists, another
     * init is in progress, or creation threw, in which case the exception is printed and
     * swallowed. The adapter is replaced first, and bypassCheck true means the boot-failure
     * checker is never consulted here.
     */
    public static boolean tryInitGameSdk(GameSdkAbsAdapter absGameSdkAdapter) {
        if (sGameSdkContext == null && !sGameSdkIniting) {
            sGameSdkIniting = true;
            sGameSdkAdapter = absGameSdkAdapter;
            try {
                tryCreateGameSdkContext(true);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.d(TAG, "MelveRen init failed, cronet engine is null.");
                return false;
            } finally {
                // Cleared in finally so a failed attempt can be retried.
                sGameSdkIniting = false;
            }
        }
        return false;
    }

    /**
     * Unlike reportNetDiagnosisUserLog, an absent context is signalled with NullPointerException.
     */
    public static GameSdkContext getGameSdkContext() {
        if (sGameSdkContext == null) {
            throw new NullPointerException("Cronet engine is null.");
        }
        return sGameSdkContext;
    }

    public static void reportNetDiagnosisUserLog(String error_info) throws Exception {
        if (sGameSdkContext == null) {
            throw new UnsupportedOperationException(GAME_SDK_NOT_INITIALIZED);
        } else {
            sGameSdkContext.reportNetDiagnosisUserLog(error_info);
        }
    }

    private static String getOSVersion() {
        try {
            String osVersion = Build.VERSION.RELEASE;
            // Example: "12.0.0.1.2.3" (12 chars) becomes "12.0.0.1.2"; a null RELEASE is returned
            // as null.
            if (osVersion != null && osVersion.length() > 10) {
                osVersion = osVersion.substring(0, 10);
            }
            return osVersion;
        } catch (Exception ignore) {
            return "";
        }
    }

    private static String getAbi() {
        // The first entry is the most preferred ABI, since the platform lists SUPPORTED_ABIS in
        // preference order.
        return android.os.Build.SUPPORTED_ABIS[0];
    }

    /**
     * Lets the host veto non-bypassed creation: returning false makes
     * tryCreateGameSdkContext(false) throw.
     */
    public interface ICronetBootFailureChecker {
        boolean isCronetBootFailureExpected();
    }
}
