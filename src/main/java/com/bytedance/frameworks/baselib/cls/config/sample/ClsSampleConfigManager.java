/*
 * Keeps the sampling configuration pushed by the server and answers whether a log record should be
 * kept. Each onServerConfigChanged call rebuilds the allow lists and API rules from scratch; the
 * base sample survives when the update omits it. The first non-null config also signals the
 * registered ISampleConfigObserver. isHitSample decides by data type. A common record passes only
 * when the SDK is enabled and its type is allowed, or, for melveren_api, when one of the rules
 * matches. A realtime record passes when the SDK is enabled and its type is on the realtime list.
 */
package com.bytedance.frameworks.baselib.cls.config.sample;

import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.config.IServerConfigObserver;
import com.bytedance.frameworks.baselib.cls.data.ClsDataWrapper;
import com.bytedance.frameworks.baselib.cls.data.ISampleConfigObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsSampleConfigManager implements IServerConfigObserver {
    private final static String TAG = "ClsSampleConfigManager";

    private static volatile ClsSampleConfigManager sClsSampleConfigManager;
    // 采样配置 ready 回调
    private ISampleConfigObserver mSampleConfigObserver;

    // Allow 列表
    private final List<String> mCommonLogAllowList = new ArrayList<>();
    // 实时上报 Allow 列表
    private final List<String> mRealtimeLogAllowList = new ArrayList<>();

    private boolean mHasNotifyConfigReady = false;

    // 基础采样率
    private int mBaseSample = 0;

    private final List<ApiSampleRuleAction> mApiSampleRuleActions = new ArrayList<>();

    /**
     * Each instance registers itself with ClsConfigManager on creation, so that is how it receives
     * config updates.
     */
    ClsSampleConfigManager() {
        ClsConfigManager.inst().registerConfigObserver(this);
    }

    // 单例初始化
    public static ClsSampleConfigManager inst() {
        if (sClsSampleConfigManager == null) {
            synchronized (ClsSampleConfigManager.class) {
                if (sClsSampleConfigManager == null) {
                    sClsSampleConfigManager = new ClsSampleConfigManager();
                }
            }
        }
        return sClsSampleConfigManager;
    }

    /**
     * Only one observer is held, so a later call replaces the earlier one.
     */
    public void registerSampleConfigObserver(final ISampleConfigObserver observer) {
        this.mSampleConfigObserver = observer;
    }

    @Override
    public void onServerConfigChanged(JSONObject config) {
        if (config == null) {
            return;
        }
        // 解析 BaseSample
        int baseSample = config.optInt("base_sample", -1);
        if (baseSample != -1) {
            mBaseSample = baseSample;
        }
        mCommonLogAllowList.clear();
        mRealtimeLogAllowList.clear();
        mApiSampleRuleActions.clear();

        // 解析 sample
        final JSONObject sampleConf = config.optJSONObject("sample");
        if (sampleConf != null) {
            // Each key is a log type, and its object decides whether that type is allowed,
            // blocked, or filtered by rules.
            Iterator<String> iterator = sampleConf.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    parseCommonSampleConfig(key, sampleConf.optJSONObject(key));
                }
            }
        }

        // 解析 realtime_report
        final JSONObject realTimeConfig = config.optJSONObject("realtime_report");
        if (realTimeConfig != null) {
            final JSONArray allowList = realTimeConfig.optJSONArray("allow_list");
            if (allowList != null) {
                for (int i = 0; i < allowList.length(); i++) {
                    String type = allowList.optString(i);
                    if (!TextUtils.isEmpty(type)) {
                        mRealtimeLogAllowList.add(type);
                    }
                }
            }
        }

        // 初次获取到采样率配置，触发回调
        if (!mHasNotifyConfigReady) {
            // The ready callback fires only once, on the first non-null config. Later updates only
            // replace the state. The flag is set first, so a log that arrives during the callback is
            // either queued before the replay or consumed directly.
            mHasNotifyConfigReady = true;
            mSampleConfigObserver.onSampleConfigReady();
        }
    }

    /**
     * enable defaults to -1 when missing. Example: {"enable":0,"rules":[...]} builds rules for
     * melveren_api but blocks any other type outright.
     */
    private void parseCommonSampleConfig(String logType, JSONObject logTypeConfig) {
        if (logTypeConfig == null) {
            return;
        }
        int enable = logTypeConfig.optInt("enable", -1);
        // enable=1 ，全 Allow
        if (enable == 1) {
            // This also covers melveren_api, whose rules are then neither parsed nor consulted.
            mCommonLogAllowList.add(logType);
            return;
        }
        if (!"melveren_api".equals(logType)) {
            // 非 api 且 enable != 1 的，全 Block，无需处理
            return;
        }

        final JSONArray rules = logTypeConfig.optJSONArray("rules");
        // melveren_api without rules keeps no rules, so every api record is blocked.
        if (rules == null) {
            return;
        }
        mApiSampleRuleActions.clear();
        // Rules keep their array order, which is the order matchApiSampleRules tries them; null
        // entries are skipped.
        for (int i = 0; i < rules.length(); i++) {
            final JSONObject rule = rules.optJSONObject(i);
            if (rule == null) {
                continue;
            }
            ApiSampleRuleAction apiSampleRuleAction = new ApiSampleRuleAction(rule);
            mApiSampleRuleActions.add(apiSampleRuleAction);
        }
    }

    /**
     * 返回远端采样控制 ready 状态
     *
     * @return `true`：远端采样已 ready，反之则没有
     */
    public boolean isConfigReady() {
        // Once set, the flag stays true, because nothing resets it.
        return mHasNotifyConfigReady;
    }

    // 当前 data 是否命中采样率控制
    public boolean isHitSample(ClsDataWrapper data) {
        // Null data or an empty log type is always blocked.
        if (data == null || TextUtils.isEmpty(data.logType())) {
            return false;
        }

        String logType = data.logType();

        switch (data.dataType()) {
            case COMMON:
                // enableCLsSdk is read on every call, so switching the SDK off blocks records
                // immediately.
                if (!ClsConfigManager.inst().enableCLsSdk()) {
                    // 未开启 Cls，全 Block
                    return false;
                } else {
                    if (mCommonLogAllowList.contains(logType)) {
                        // Allow 列表命中，全 Allow
                        return true;
                    }

                    // This is reached only when melveren_api was not allowed through enable=1.
                    if ("melveren_api".equals(logType)) {
                        // Rules 列表命中，按 rule Allow，否则 Block
                        return matchApiSampleRules(data);
                    }
                    return false;
                }

            case REALTIME:
                // 实时上报按实时上报 Allow List 判断，若命中则 Allow，否则 Block
                return ClsConfigManager.inst().enableCLsSdk() && mRealtimeLogAllowList.contains(logType);

            default:
                return false;
        }
    }

    /**
     * The first matching rule wins. With no rules, every api record is blocked.
     */
    private boolean matchApiSampleRules(ClsDataWrapper data) {
        for (ApiSampleRuleAction action : mApiSampleRuleActions) {
            if (action.matchSampleRule(data.getApiFilter())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 until a config supplies base_sample. isHitSample does not use this value.
     */
    public int getBaseSample() {
        return mBaseSample;
    }
}
