/*
 * Singleton that chooses which host receives log reports and builds the POST URL, including app,
 * device and user query parameters. The host list starts from the "report_domain" array in the
 * dependency's domain map. A server config under "common.report_hosts" puts server hosts ahead of
 * those built-in domains. A failed report sets a flag, so the next multi-host URL build moves to
 * the following host, wrapping back to the first.
 */
package com.bytedance.frameworks.baselib.cls.report;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.config.IServerConfigObserver;
import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpResponse;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsLogReportUrlManager implements IServerConfigObserver {
    private static final String TAG = "ClsLogReportUrlManager";

    private static volatile ClsLogReportUrlManager sClsLogReportUrlManager;

    /**
     * List order is priority order, and mLastReportHostIndex points into it; the copy-on-write
     * list lets readers iterate while the config is being replaced.
     */
    private final CopyOnWriteArrayList<String> mReportHostList;
    /**
     * Set by a failed report and consumed by the next buildPostRequestUrl call that allows
     * multiple hosts.
     */
    private final AtomicBoolean mShouldUseNextHost;
    private final AtomicInteger mLastReportHostIndex;

    private ClsLogReportUrlManager() {
        mReportHostList = new CopyOnWriteArrayList<>();
        mShouldUseNextHost = new AtomicBoolean(false);
        mLastReportHostIndex = new AtomicInteger(0);
        // requireNonNull throws if the domain map lacks "report_domain", so construction fails
        // without built-in hosts.
        mReportHostList.addAll(Arrays.asList(Objects.requireNonNull(
                Cls.getClsDepend().getClsServiceDomainMap().get("report_domain"))));
        // Registering here means server config updates start reaching the instance as soon as it
        // exists.
        ClsConfigManager.inst().registerConfigObserver(this);
    }

    public static ClsLogReportUrlManager inst() {
        // Double-checked locking on the volatile field, locking on ClsConfigManager.class, creates
        // the instance only once across threads.
        if (sClsLogReportUrlManager == null) {
            synchronized (ClsConfigManager.class) {
                if (sClsLogReportUrlManager == null) {
                    sClsLogReportUrlManager = new ClsLogReportUrlManager();
                }
            }
        }
        return sClsLogReportUrlManager;
    }

    @Override
    public synchronized void onServerConfigChanged(JSONObject config) {
        if (config == null) {
            return;
        }
        final JSONObject commonConfig = config.optJSONObject("common");
        if (commonConfig == null) {
            return;
        }
        final JSONArray reportHostArray = commonConfig.optJSONArray("report_hosts");
        if (reportHostArray == null) {
            return;
        }

        // Server hosts come first, then built-in domains; empty strings are skipped and duplicates
        // are kept.
        ArrayList<String> allReportHosts = new ArrayList<>();
        for (int index = 0; index < reportHostArray.length(); index++) {
            String hostItem = reportHostArray.optString(index);
            if (!TextUtils.isEmpty(hostItem)) {
                allReportHosts.add(hostItem);
            }
        }

        for (String domain : Objects.requireNonNull(Cls.getClsDepend().getClsServiceDomainMap().get("report_domain"))) {
            if (!TextUtils.isEmpty(domain)) {
                allReportHosts.add(domain);
            }
        }

        boolean sameUrlConfigs = false;
        // The comparison checks order; only an identical list keeps the current index. Any change
        // resets to the first host and clears a pending switch.
        if (allReportHosts.size() == mReportHostList.size()) {
            sameUrlConfigs = true;
            for (int index = 0; index < allReportHosts.size(); index++) {
                if (!allReportHosts.get(index).equals(mReportHostList.get(index))) {
                    sameUrlConfigs = false;
                    break;
                }
            }
        }
        if (sameUrlConfigs) {
            return;
        }

        mReportHostList.clear();
        mReportHostList.addAll(allReportHosts);
        mLastReportHostIndex.set(0);
        mShouldUseNextHost.set(false);
    }

    public synchronized String buildPostRequestUrl(ClsDataType dataType, long retrieveTaskId, String reportPath, boolean useMultiHost, int sdkId) {
        Logger.d(TAG, "buildPostRequestUrl, useMultiHost: " + useMultiHost + ", mShouldUseNextHost: " + mShouldUseNextHost);
        // Example: with hosts [a, b], index 1 and a failure pending, the index becomes 2 and is
        // then wrapped to 0 below.
        if (useMultiHost && mShouldUseNextHost.get()) {
            mLastReportHostIndex.incrementAndGet();
            mShouldUseNextHost.set(false);
        }
        // This also covers a list shortened by a config update; the list must be non-empty for the
        // get call below.
        if (mLastReportHostIndex.get() >= mReportHostList.size()) {
            mLastReportHostIndex.set(0);
        }
        final StringBuilder sb = new StringBuilder();
        // Hosts are stored as bare host names, and the scheme and path are added here.
        sb.append("https://").append(mReportHostList.get(mLastReportHostIndex.get())).append(reportPath);
        sb.append("?").append("aid=").append(Cls.getClsDepend().getAid());
        sb.append("&").append("device_platform=").append("android");
        sb.append("&").append("device_id=").append(Cls.getClsDepend().getDeviceId());
        sb.append("&").append("version_code=").append(Cls.getClsDepend().getAppVersion());
        sb.append("&").append("update_version_code=").append(Cls.getClsDepend().getUpdateVersionCode());
        sb.append("&").append("cls_sdk_version=").append("1.0.6-fat");
        // Brand and model are URL-encoded because they can contain spaces; the joining space
        // becomes "+".
        sb.append("&").append("device_model=").append(URLEncoder.encode(Build.BRAND + " " + Build.MODEL));
        sb.append("&").append("os_version=").append(Build.VERSION.RELEASE);
        sb.append("&").append("channel=").append(Cls.getClsDepend().getAppChannel());
        sb.append("&").append("uid=").append(Cls.getClsDepend().getUserId());
        sb.append("&").append("sdk_id=").append(sdkId);
        // Only retrieve reports carry the task id; for other types retrieveTaskId is ignored.
        if (dataType == ClsDataType.RETRIEVE) {
            sb.append("&").append("retrieve_task_id=").append(retrieveTaskId);
        }
        return sb.toString();
    }

    public void onLogReportCompleted(HttpResponse httpResponse) {
        // Uses the same success rule as the report controller: a positive status code keeps the
        // current host.
        if (httpResponse != null && httpResponse.getStatusCode() > 0) {
            mShouldUseNextHost.set(false);
        } else {
            mShouldUseNextHost.set(true);
        }
    }
}
