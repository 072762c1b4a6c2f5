/*
 * Fetches remote SDK configuration JSON from a list of hosts, caches it, and hands it to
 * registered observers. Construction stamps the disk init time and queues an IO task that sets the
 * context, seeds the hosts from the depend's "settings_domain" entry and replays the locally
 * cached config. In the main process that task then starts a delayed first fetch plus a periodic
 * poll, while other processes watch the provider URI and re-parse what the main process publishes.
 * Each fetch runs on the NETWORK pool behind an in-flight flag, and failures retry with
 * exponential backoff bounded by the next poll. On success the body is parsed, passed to observers
 * and saved for other processes.
 */
package com.bytedance.frameworks.baselib.cls.config;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.AbsOptionalClsDepend;
import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.IClsDepend;
import com.bytedance.frameworks.baselib.cls.data.ClsDataProcessor;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpResponse;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpServiceManager;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrieveLogProcessor;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClsConfigManager {
    public static final String CLS_SP_KEY = "cls_config";
    private static final String TAG = ClsConfigManager.class.getSimpleName();
    private static volatile ClsConfigManager sClsConfigManager;

    /**
     * Double-checked locking on the volatile field builds one instance, and the first call also
     * starts the asynchronous init.
     */
    public static ClsConfigManager inst() {
        if (sClsConfigManager == null) {
            synchronized (ClsConfigManager.class) {
                if (sClsConfigManager == null) {
                    sClsConfigManager = new ClsConfigManager();
                }
            }
        }
        return sClsConfigManager;
    }

    private ClsConfigManager() {
        DiskStorageHelper.setInitTimeStamp();
        // Init runs later on the IO pool, so until it runs mContext is unset and
        // mServerConfigHosts is empty.
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsConfigManagerInitTask());
    }

    class ClsConfigManagerInitTask extends ClsAsyncTask {
        @Override
        public void run() {
            mContext = Cls.getClsDepend().getContext().getApplicationContext();
            ClsDataProcessor.inst();
            // requireNonNull throws if the domain map has no "settings_domain" entry, which ends
            // the init task before the cached config is loaded or polling starts.
            mServerConfigHosts.addAll(Arrays.asList(Objects.requireNonNull(Cls.getClsDepend().getClsServiceDomainMap().get("settings_domain"))));

            // Replays the last saved body before any network request, so observers registered by
            // now get cached values early.
            tryLoadLocalConfig();

            // Non-main processes never fetch. They observe the provider URI for CLS_SP_KEY,
            // including descendant paths, and re-read it whenever the main process inserts a new
            // body.
            if (!ProcessUtils.isMainProcess(mContext)) {
                MultiProcessConfigSharedObserver sharedObserver = new MultiProcessConfigSharedObserver(null, mContext);
                Uri uri = SharedPreferencesUtils.getContentUri(mContext, CLS_SP_KEY, SharedPreferencesUtils.STRING_TYPE);
                if (uri != null) {
                    mContext.getContentResolver().registerContentObserver(uri, true, sharedObserver);
                }
            } else {
                // 启动 settings 定时任务
                tryRefreshConfig();
            }
        }
    }

    private static final int SETTINGS_INIT_DELAY_TIME = 2;
    private final CopyOnWriteArrayList<IServerConfigObserver> mServerConfigObservers = new CopyOnWriteArrayList<>();
    /**
     * Set before a fetch is posted and cleared after it returns, so polls and retries arriving in
     * between are dropped rather than queued.
     */
    private final AtomicBoolean mHasInflightSettingsRequest = new AtomicBoolean(false);
    /**
     * Starts true, but every accepted config overwrites it with whether config_data.enable equals
     * 1.
     */
    private final AtomicBoolean mEnableCLsSdk = new AtomicBoolean(true);
    /**
     * Only setClsSdkEnabled changes this. While it is false refreshConfigInternal skips every
     * fetch, even if a cached config turns mEnableCLsSdk back on.
     */
    private final AtomicBoolean mEnableSettings = new AtomicBoolean(true);
    private volatile Context mContext;
    private volatile ClsAsyncTask mSettingsLoopTask;
    /**
     * In seconds: multiplied by 1000 for the millisecond deadline, and used as both delay and
     * period of the loop task. A positive or zero update_interval from the server replaces it.
     */
    private long mSettingsUpdateInterval = 3600;
    /**
     * Base backoff delay in seconds, replaced by any positive update_fail_interval.
     */
    private long mSettingsUpdateFailInterval = 300;
    /**
     * Copy-on-write, so the network thread can iterate a snapshot while tryResetSettingsUpdateTask
     * clears and refills the list.
     */
    private final CopyOnWriteArrayList<String> mServerConfigHosts = new CopyOnWriteArrayList<>();
    /**
     * Taken from data.version of each accepted config, "" when that key is absent, and null before
     * any config is accepted.
     */
    private String mConfigVersion;

    private void tryLoadLocalConfig() {
        String data = SharedPreferencesUtils.loadLocalConfig(mContext, CLS_SP_KEY);
        notifyObserver(data);
    }

    private void tryRefreshConfig() {
        // One-shot first fetch. It also sets the deadline that backoff retries must stay below.
        ClsAsyncTask settingsTask = new ClsAsyncTask(SETTINGS_INIT_DELAY_TIME, 0) {
            @Override
            public void run() {
                mNextConfigUpdateTime = System.currentTimeMillis() + mSettingsUpdateInterval * 1000;
                refreshConfigInternal();
            }
        };
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(settingsTask);
        // The periodic poll uses the interval current at this moment, which may already come from
        // the cached config loaded during init. It is kept in a field so
        // tryResetSettingsUpdateTask can remove and replace it.
        mSettingsLoopTask = new ClsAsyncTask(mSettingsUpdateInterval, mSettingsUpdateInterval) {
            @Override
            public void run() {
                tryRefreshConfigPolling();
            }
        };
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mSettingsLoopTask);
    }

    private void tryRefreshConfigPolling() {
        // Each poll moves the deadline one interval ahead, for example 3600 s puts it an hour from
        // now, and this bounds the retries of the fetch it starts.
        mNextConfigUpdateTime = System.currentTimeMillis() + mSettingsUpdateInterval * 1000;
        refreshConfigInternal();
    }

    private void refreshConfigInternal() {
        // A dropped call schedules nothing itself, so the next poll or a pending retry is the next
        // chance to fetch.
        if (mHasInflightSettingsRequest.get() || !mEnableSettings.get()) {
            Logger.d(TAG, "inflight settings or disable settings");
            return;
        }
        mHasInflightSettingsRequest.set(true);
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.NETWORK).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                refreshConfigOnNetworkThread();
                mHasInflightSettingsRequest.set(false);
            }
        });
    }

    private void refreshConfigOnNetworkThread() {
        HttpResponse response = null;
        // Tries hosts in list order and stops at the first non-empty body. Exceptions are
        // swallowed, so the next host is tried.
        for (String host : mServerConfigHosts) {
            if (TextUtils.isEmpty(host)) {
                continue;
            }
            String configRequestUrl = buildSettingsRequestUrl(host);
            try {
                response = HttpServiceManager.getHttpService().doGet(configRequestUrl, null);
            } catch (Throwable e) {
            }
            if (response != null && !TextUtils.isEmpty(response.getResponseBody())) {
                break;
            }
        }

        // 配置拉取失败, 指数退避
        if (response == null || TextUtils.isEmpty(response.getResponseBody())) {
            // The counter is post-incremented. With a 300 s base, successive failures wait 300,
            // 600 and 1200 s, and each value is converted to milliseconds.
            long nextTaskDelayInMs = (long) (mSettingsUpdateFailInterval * Math.pow(2, mNextRetreatRetryTimes++)) * 1000;
            // Retries only if the retry lands before the next scheduled poll. With a 3600 s
            // interval, after the 300, 600 and 1200 s waits about 2100 s have passed, so the next
            // 2400 s delay overshoots, the counter resets and the poll takes over.
            if (System.currentTimeMillis() + nextTaskDelayInMs < mNextConfigUpdateTime) {
                Logger.d(TAG, "request failed, try again after " + nextTaskDelayInMs);
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask(nextTaskDelayInMs, 0, TimeUnit.MILLISECONDS) {
                    @Override
                    public void run() {
                        // The retry goes through refreshConfigInternal, so the in-flight and
                        // enable flags still apply. It does not move mNextConfigUpdateTime.
                        refreshConfigInternal();
                    }
                });
            } else {
                Logger.d(TAG, "reach max retreat retry time");
                mNextRetreatRetryTimes = 0;
            }
            return;
        }

        mNextRetreatRetryTimes = 0;
        HttpResponse finalResponse = response;
        // Parsing and saving move to the IO pool. Notifying first applies the body in this
        // process, then saveData writes local preferences and inserts into the provider so other
        // processes are told. The body is saved even when notifyObserver rejects it.
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                notifyObserver(finalResponse.getResponseBody());
                SharedPreferencesUtils.saveData(mContext, CLS_SP_KEY, finalResponse.getResponseBody(), true);
            }
        });
    }

    /**
     * Returns "" for an empty host or a missing depend. The loop already skips empty hosts, but ""
     * for a missing depend still reaches doGet.
     */
    private String buildSettingsRequestUrl(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        IClsDepend depend = Cls.getClsDepend();
        if (depend == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("https://").append(host);
        builder.append("/cls/settings/v1");
        builder.append("?aid=").append(depend.getAid());
        builder.append("&device_platform=android");
        builder.append("&version_code=").append(depend.getAppVersion());
        builder.append("&update_version_code=").append(depend.getUpdateVersionCode());
        builder.append("&cls_sdk_version=").append("1.0.6-fat");
        builder.append("&channel=").append(depend.getAppChannel());
        builder.append("&device_id=").append(depend.getDeviceId());
        builder.append("&os_version=").append(Build.VERSION.RELEASE);
        // Only brand plus model is URL-encoded, so its space becomes "+". The other values are
        // appended as they are.
        builder.append("&device_model=").append(URLEncoder.encode(Build.BRAND + " " + Build.MODEL));
        // sdk_id is always added for AbsOptionalClsDepend, and sdk_version only when it is
        // non-empty.
        if (depend instanceof AbsOptionalClsDepend) {
            builder.append("&sdk_id=").append(((AbsOptionalClsDepend) depend).getSdkId());
            String sdkVersion = ((AbsOptionalClsDepend) depend).getSdkVersion();
            if (!TextUtils.isEmpty(sdkVersion)) {
                builder.append("&sdk_version=").append(sdkVersion);
            }
        }
        return builder.toString();
    }

    /**
     * Accepts a body only when msg is exactly "ok" and data.config_data is an object. Unparsable
     * text or any other shape returns early and leaves the version, the enable flag and the
     * schedule unchanged. Package-private so MultiProcessConfigSharedObserver can call it with a
     * body read from the provider.
     */
    void notifyObserver(String config) {
        Logger.d(TAG, "notify observer " + config);
        JSONObject data;
        try {
            JSONObject jsonObject = new JSONObject(config);
            String msg = jsonObject.optString("msg");
            if (TextUtils.isEmpty(msg) || !"ok".equals(msg)) {
                return;
            }
            JSONObject root = jsonObject.optJSONObject("data");
            if (root == null) {
                return;
            }
            data = root.optJSONObject("config_data");
            if (data == null) {
                return;
            }
            mConfigVersion = root.optString("version", "");

            // The default is -1 and only exactly 1 enables, so a missing key or 0 disables the
            // SDK.
            int enableClsSdk = data.optInt("enable", -1);
            mEnableCLsSdk.set(enableClsSdk == 1);
        } catch (JSONException e) {
            return;
        }
        // Runs whether or not the SDK is enabled, so host and interval changes apply even when
        // config switches the SDK off.
        tryResetSettingsUpdateTask(data);
        if (mEnableCLsSdk.get()) {
            for (IServerConfigObserver observer : mServerConfigObservers) {
                observer.onServerConfigChanged(data);
            }
        } else {
            // A disabled config clears stored files instead of notifying observers.
            clearSdkFiles();
        }
    }

    /**
     * Wall-clock deadline in milliseconds, written by the first fetch task and by each poll and
     * read by the backoff check.
     */
    private long mNextConfigUpdateTime = 0;
    /**
     * Backoff exponent, reset on success or when a retry would pass the deadline.
     */
    private long mNextRetreatRetryTimes = 0;

    /**
     * Only the main process reschedules. The host list is rebuilt as server hosts in order,
     * skipping empty ones, followed by local hosts not already present. For example, server [a,b]
     * and local [b,c] give [a,b,c], and with no settings_hosts only the local hosts remain.
     */
    private void tryResetSettingsUpdateTask(JSONObject config) {
        if (!ProcessUtils.isMainProcess(mContext)) {
            return;
        }

        JSONObject common = config.optJSONObject("common");
        if (common == null) {
            return;
        }

        // An absent or non-positive value keeps the current backoff base.
        long failInterval = common.optLong("update_fail_interval", -1);
        if (failInterval > 0) {
            mSettingsUpdateFailInterval = failInterval;
        }

        JSONArray serverSettingsHosts = common.optJSONArray("settings_hosts");
        List<String> settingsHosts = new ArrayList<>();
        if (serverSettingsHosts != null) {
            for (int i = 0; i < serverSettingsHosts.length(); i++) {
                String settingsHost = serverSettingsHosts.optString(i);
                if (!TextUtils.isEmpty(settingsHost)) {
                    settingsHosts.add(settingsHost);
                }
            }
        }
        String[] settingsUrls = Objects.requireNonNull(Cls.getClsDepend().getClsServiceDomainMap().get("settings_domain"));
        for (String settingsUrl : settingsUrls) {
            if (!settingsHosts.contains(settingsUrl)) {
                settingsHosts.add(settingsUrl);
            }
        }
        // clear
        mServerConfigHosts.clear();
        mServerConfigHosts.addAll(settingsHosts);

        long interval = common.optLong("update_interval", -1);
        // A negative or absent value is ignored. An unchanged value returns early so the loop is
        // not restarted.
        if (interval < 0 || interval == mSettingsUpdateInterval) {
            return;
        }
        mSettingsUpdateInterval = interval;
        // Null before tryRefreshConfig runs, which is the case when the cached config is replayed
        // during init. Then only the field changes, and tryRefreshConfig later builds the loop
        // with the new value.
        if (mSettingsLoopTask == null) {
            return;
        }
        // 重置定时任务
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).removeTask(mSettingsLoopTask);
        mSettingsLoopTask = new ClsAsyncTask(mSettingsUpdateInterval, mSettingsUpdateInterval) {
            @Override
            public void run() {
                tryRefreshConfigPolling();
            }
        };
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mSettingsLoopTask);
    }

    /**
     * Null and duplicate observers are ignored. A new observer gets only later notifications, not
     * the current config.
     */
    public void registerConfigObserver(IServerConfigObserver observer) {
        if (observer == null || mServerConfigObservers.contains(observer)) {
            return;
        }
        Logger.d(TAG, "register observer " + observer.getClass().getSimpleName());
        mServerConfigObservers.add(observer);
    }

    public String getConfigVersion() {
        return mConfigVersion;
    }

    /**
     * Returns the live list itself, so callers see later rewrites.
     */
    public List<String> getServerConfigHosts() {
        return mServerConfigHosts;
    }

    public boolean enableCLsSdk() {
        return mEnableCLsSdk.get();
    }

    /**
     * Disabling stops future fetches and queues file clearing. Enabling lets the next poll fetch
     * but starts no fetch now, and a later config can change mEnableCLsSdk but not
     * mEnableSettings.
     */
    public void setClsSdkEnabled(boolean enable) {
        mEnableCLsSdk.set(enable);
        mEnableSettings.set(enable);
        if (enable) {
            return;
        }
        // 删除已存在的文件
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                clearSdkFiles();
            }
        });
    }

    /**
     * Only the main process deletes the flush and retry directories of both processors.
     */
    private void clearSdkFiles() {
        if (!ProcessUtils.isMainProcess(mContext)) {
            return;
        }
        Logger.d(TAG, "cls sdk disable, clear all files");
        ClsDataProcessor.inst().clearFlushAndRetryDir();
        ClsRetrieveLogProcessor.inst().clearFlushAndRetryDir();
    }
}
