/*
 * Sets up a crash-monitoring client from settings kept in a private SharedPreferences file and
 * records crash details to a cache folder. initConfig saves app id, token and user id, setEnable
 * saves the on/off switch, and init reads them back through loadLocalConfig before starting
 * MonitorCrash, so values saved after init only take effect at the next init. Once started, the
 * crash callback (native crashes and ANRs) and the Npth crash filter (Java and native crashes) all
 * end in writeCrashInfo. It writes one temp file per kind of crash and waits for the write to
 * finish.
 */
package com.welteren.crashlytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.apm.insight.CrashType;
import com.apm.insight.ICrashCallback;
import com.apm.insight.ICrashFilter;
import com.apm.insight.MonitorCrash;
import com.apm.insight.MonitorCrash.Config;
import com.apm.insight.Npth;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.ICrashSDK;
import com.privotix.unityplugin.Utile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class APM implements ICrashSDK, ICrash {
    private static final String TAG = "MLSDK-APM";

    /**
     * Name of the preferences file that initConfig and setEnable write and loadLocalConfig reads;
     * the public KEY_ constants are the keys inside it.
     */
    private static final String SP_APM = "__MLSDK_APM__";
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_APPID = "appid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USERID = "userid";

    // 设备ID
    private String mDeviceId;

    // 用户ID
    private String mUserId;

    // appid
    private String mAppId;

    // token
    private String mToken;

    /**
     * Filled only by loadLocalConfig, so it stays false until init has run; addTags does nothing
     * while it is false.
     */
    private boolean mEnable;

    private boolean mDebug;

    /**
     * Stays null until MonitorCrash.init returns inside init.
     */
    private MonitorCrash mMonitorCrash;

    // addTags时需要的
    private Context mContext;

    @Override
    public void init(Application context, String appId, boolean isDebug, final String channel, String appVersion) {
        try {
            mContext = context.getApplicationContext();
            // The debug flag comes from AppInfo.isDebugMode() here; initConfig and setDebug can
            // later overwrite it.
            mDebug = AppInfo.isDebugMode();

            if (mDebug) {
                Log.e(TAG, "init, channel:" + channel + " version:" + appVersion);
            }

            loadLocalConfig(mContext);
            // A stored enable of false stops init here, so no device id is read, no monitor is
            // built and no callbacks are registered.
            if (!mEnable) {
                return;
            }

            mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String versionName;
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // An empty version name becomes "1.0" before it is passed to the monitor config.
            if (TextUtils.isEmpty(versionName)) {
                versionName = "1.0";
            }

            // appVersion must be a decimal number: "12" becomes version code 12, while "1.2.0"
            // makes Long.parseLong throw, and the outer catch ends init without a monitor.
            mMonitorCrash = MonitorCrash.init(
                    mContext,
                    Config.app(mAppId)
                            .token(mToken)
                            .versionCode(Long.parseLong(appVersion))
                            .versionName(versionName)
                            .channel(channel)
                            .dynamicParams(new Config.IDynamicParams() {
                                // The monitor reads the device and user ids through these methods,
                                // so they return whatever mDeviceId and mUserId hold at the time
                                // of the call.
                                @Override
                                public String getDid() {
                                    return mDeviceId;
                                }

                                @Override
                                public String getUserId() {
                                    return mUserId;
                                }
                            }).debugMode(mDebug).autoStart(true).build()
            );

            CrashMgr.SetCrashInstance(this);

            // register crash callbacks for native crashes and ANRs.
            mMonitorCrash.registerCrashCallback(mCrashCallback, CrashType.NATIVE);

            // The same callback object handles both crash types; writeCrashInfo tells ANR apart
            // from the rest by the ordinal it is given.
            mMonitorCrash.registerCrashCallback(mCrashCallback, CrashType.ANR);

            Npth.setCrashFilter(mCrashFilter);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "init, Exception:" + e);
            }
        }
    }

    @Override
    public void setDebug(boolean isDebug) {
        if (isDebug) {
            Log.d(TAG, "setDebug, " + isDebug);
        }
        mDebug = isDebug;
    }

    @Override
    public String getName() {
        return "APM_Oversea";
    }

    @Override
    public boolean isEnable() {
        if (mDebug) {
            Log.d(TAG, "isEnable, " + mEnable);
        }
        return mEnable;
    }

    /**
     * Only the stored value changes; mEnable keeps its value until the next init runs
     * loadLocalConfig. Before init or initConfig has set mContext, nothing is saved.
     */
    @Override
    public void setEnable(boolean enable) {
        if (mDebug) {
            Log.d(TAG, "setEnable, " + enable + " context:" + mContext);
        }
        if (mContext == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(SP_APM, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_ENABLE, enable).apply();
    }

    @Override
    public void addTags(String jsonTag) {
        if (mDebug) {
            Log.d(TAG, "addTags, " + jsonTag);
        }
        if (!mEnable) {
            return;
        }

        if (mContext == null) {
            return;
        }
        if (TextUtils.isEmpty(jsonTag)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(jsonTag);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, so {"level":3} adds the tag level
                // with the value "3".
                String value = object.optString(key);
                mMonitorCrash.addTags(key, value);
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "AddTags, Exception:" + e.toString());
            }
        }
    }

    @Override
    public String getDeviceId() {
        if (mDebug) {
            Log.d(TAG, "getDeviceId, " + mDeviceId);
        }
        // Null here means init has not read the device id, either because it has not run or
        // because the module was disabled.
        if (mDeviceId == null) {
            return "";
        }
        return mDeviceId;
    }

    @Override
    public void initConfig(Activity context, String jsonConfig) {
        if (TextUtils.isEmpty(jsonConfig)) {
            return;
        }
        // Keeps the activity as the context, so setEnable and addTags can use it even before init
        // runs.
        mContext = context;

        try {
            JSONObject object = new JSONObject(jsonConfig);
            // Only a debug value of exactly 1 turns debug logging on; a missing key or any other
            // number turns it off.
            mDebug = (object.optInt("debug", 0) == 1);

            // A missing apm_appId is saved as empty, so loadLocalConfig falls back to the string
            // resource.
            String appId = object.optString("apm_appId", "");
            String userId = object.optString("userId", "0");
            if (mDebug) {
                Log.d(TAG, "InitConfig, appId: " + appId + " userId:" + userId);
            }

            SharedPreferences sp = mContext.getSharedPreferences(SP_APM, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_APPID, appId);
            String token = object.optString("apm_token", "");
            editor.putString(KEY_TOKEN, token);
            editor.putString(KEY_USERID, userId);
            // apply() writes in the background, but the in-memory values are updated at once, so
            // an init that runs afterwards reads them.
            editor.apply();
        } catch (Exception ex) {
            if (mDebug) {
                Log.e(TAG, "InitConfig, Exception: " + ex.toString());
            }
        }
    }

    private void loadLocalConfig(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_APM, Context.MODE_PRIVATE);
            // Enabled unless setEnable(false) has been saved before.
            mEnable = sp.getBoolean(KEY_ENABLE, true);
            if (!mEnable) {
                Log.d(TAG, "loadLocalConfig， APM disabled");
                return;
            }

            mAppId = sp.getString(KEY_APPID, "");
            if (TextUtils.isEmpty(mAppId)) {
                mAppId = context.getString(R.string.mlsdk_crash_apm_appid);
            }

            // An empty stored token falls back to the string resource, just as the app id does.
            mToken = sp.getString(KEY_TOKEN, "");
            if (TextUtils.isEmpty(mToken)) {
                mToken = context.getString(R.string.mlsdk_crash_apm_token);
            }

            // A user id that was never saved defaults to "0", the same default initConfig uses.
            mUserId = sp.getString(KEY_USERID, "0");
            if (mDebug) {
                Log.d(TAG, "loadLocalConfig, enable:" + mEnable + "\tappId:" + mAppId + "\tuserId:" + mUserId);
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "loadLocalConfig, Exception:" + e.toString());
            }
        }
    }

    private final ICrashCallback mCrashCallback = new ICrashCallback() {
        @Override
        public void onCrash(CrashType crashType, String crashStack, Thread crashThread) {
            if (mDebug) {
                String threadName = "unknown";
                long threadId = 0;
                if (crashThread != null) {
                    threadName = crashThread.getName();
                    threadId = crashThread.getId();
                }
                Log.e(TAG, "ICrashCallback, onCrash, type:" + crashType.getName() + " s:" + crashStack + " thread:" + threadName + " tid:" + threadId);
            }

            String stack = "";
            if (crashStack != null) {
                stack = crashStack;
            }
            // The ordinal is the only crash-type information passed on; writeCrashInfo compares it
            // against ANR's ordinal.
            writeCrashInfo(mContext, crashType.ordinal(), stack);
        }
    };

    private final ICrashFilter mCrashFilter = new ICrashFilter() {

        @Override
        public boolean onJavaCrashFilter(Throwable throwable, Thread thread) {
            if (mDebug) {
                String threadName = "unknown";
                long threadId = 0;
                if (thread != null) {
                    threadName = thread.getName();
                    threadId = thread.getId();
                }
                Log.e(TAG, "ICrashFilter, onJavaCrashFilter, type: JavaCrash, thread:" + threadName + " tid:" + threadId + ", Throwable:" + throwable);
            }

            String stack = "";
            if (throwable != null) {
                stack = throwable.toString();
            }

            // Java crashes are passed with NATIVE's ordinal, so their stack text goes to the
            // UncaughtException file; only throwable.toString() is kept, not its full stack trace.
            writeCrashInfo(mContext, CrashType.NATIVE.ordinal(), stack);
            // Both filter methods return true after recording the stack.
            return true;
        }

        @Override
        public boolean onNativeCrashFilter(String nativeStack, String threadName) {
            if (mDebug) {
                Log.e(TAG, "ICrashFilter, onNativeCrashFilter, type: NativeCrash, nativeStack:" + nativeStack + ", threadName:" + threadName);
            }

            String stack = "";
            if (nativeStack != null) {
                stack = nativeStack;
            }

            writeCrashInfo(mContext, CrashType.NATIVE.ordinal(), stack);
            return true;
        }
    };

    /**
     * Picks the file name from the crash type and the folder resource. For example, with the
     * folder "ML-Logcats" an ANR goes to "ML-ANR.temp", and with any other folder a native crash
     * goes to "MLSDK-UncaughtException.temp".
     */
    private void writeCrashInfo(Context context, int crashType, final String crashStack) {
        String cacheFileFolder = context.getString(R.string.mlsdk_crash_apm_cachefoldername);
        String filePrefix = "MLSDK";
        if ("ML-Logcats".equals(cacheFileFolder)) {
            filePrefix = "ML";
        }

        String fileName;
        String data;
        if (crashType == CrashType.ANR.ordinal()) {
            fileName = filePrefix.concat("-ANR.temp");
            data = "anrTrace: \n" + crashStack;
        } else {
            fileName = filePrefix.concat("-UncaughtException.temp");
            data = "stackTrace: " + "\n" + crashStack;
        }

        // Writing happens on a separate thread, which the caller waits for, since the process may
        // end once a crash handler returns; a failure is only logged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveToCacheFile(mContext, data, fileName);
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "writeCrashInfo, Exception: " + e.toString());
                    }
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so the caller can still see that the wait was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Writes content to fileName inside the cache directory that Utile.GetCacheDir returns for the
     * folder-name resource. FileOutputStream replaces any existing file, so each crash of a kind
     * overwrites the last one. getBytes() uses the platform's default charset.
     */
    public void saveToCacheFile(Context context, String content, String fileName) {
        FileOutputStream outputStream = null;
        try {
            String pathName = context.getString(R.string.mlsdk_crash_apm_cachefoldername);
            String cacheFileDirFullName = Utile.GetCacheDir(context, pathName);
            File cacheFileDir = new File(cacheFileDirFullName);

            try {
                if (!cacheFileDir.exists()) {
                    // The result of mkdirs is not checked; if the folder is still missing, opening
                    // the stream throws and the write error is only logged.
                    cacheFileDir.mkdirs();
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.d(TAG, "saveToCacheFile, mkdir Throwable: " + e.toString());
                }
            }

            File file = new File(cacheFileDir, fileName);

            outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
            outputStream.flush();
        } catch (Throwable e) {
            if (mDebug) {
                Log.d(TAG, "saveToCacheFile, write Throwable: " + e.toString());
            }
        }
        // Closing is done outside the write try, so the stream is still closed when write or flush
        // throws.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable e) {
                if (mDebug) {
                    Log.d(TAG, "saveToCacheFile, close Throwable: " + e.toString());
                }
            }
        }
    }
}
