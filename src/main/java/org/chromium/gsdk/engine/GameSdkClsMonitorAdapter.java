/*
 * Turns a flat string array of app configuration plus report and settings host lists into an
 * IClsDepend for the Cls library, initialises Cls with it, and forwards log payloads to Cls.
 * initClsSdk builds the dependency through the nested Builder, which parses and validates the
 * input and returns null on any fatal problem; then Cls.init is skipped and false is returned.
 * sendClsLog drops empty payloads or topics and routes the rest to the realtime or common report
 * path.
 */
package org.chromium.gsdk.engine;

import android.content.Context;

import com.bytedance.frameworks.baselib.cls.AbsOptionalClsDepend;
import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.IClsDepend;
import com.melveren.gsdk.org.chromium.base.ContextUtils;
import com.melveren.gsdk.org.chromium.base.Log;

import java.util.HashMap;
import java.util.Map;

public class GameSdkClsMonitorAdapter {
    private static final String TAG = "GameSdkClsMonitorAdapter";

    /**
     * Holds parsed configuration; its fields are written only by Builder, while getUserId and
     * enableDebug return fixed null and false.
     */
    private static final class ClsDependImpl extends AbsOptionalClsDepend implements IClsDepend {

        @Override
        public Context getContext() {
            // Uses the application context from ContextUtils, not any context passed in by a
            // caller.
            return ContextUtils.getApplicationContext();
        }

        @Override
        public int getAid() {
            return this.aid;
        }

        @Override
        public String getAppName() {
            return this.appName;
        }

        @Override
        public String getAppChannel() {
            return this.appChannel;
        }

        @Override
        public String getAppVersion() {
            return this.appVersion;
        }

        @Override
        public int getUpdateVersionCode() {
            return this.updateVersionCode;
        }

        @Override
        public String getDeviceId() {
            return this.deviceId;
        }

        @Override
        public int getSdkId() {
            return this.sdkAppId;
        }

        @Override
        public String getSdkVersion() {
            return this.sdkVersion;
        }

        @Override
        public String getUserId() {
            return null;
        }

        @Override
        public boolean enableDebug() {
            return false;
        }

        @Override
        public Map<String, String[]> getClsServiceDomainMap() {
            // A new map on each call, but the host arrays are the same references handed to
            // Builder.
            Map<String, String[]> hostsMap = new HashMap<>();
            hostsMap.put("report_domain", clsReportHosts);
            hostsMap.put("settings_domain", clsSettingHosts);
            return hostsMap;
        }

        private int aid;
        private String appName;
        private String appChannel;
        private String appVersion;
        private int updateVersionCode;
        private String deviceId;
        private int sdkAppId;
        private String sdkVersion;
        private String[] clsReportHosts;
        private String[] clsSettingHosts;

        /**
         * Six leading fields; the length check adds 2 for sdkVersion and sdkAppId, so at least 8
         * entries are required and indexes 0 to 7 are read, extras ignored.
         */
        private static final int COMMON_PARAMS_LENGTH = 6;

        private static class Builder {
            // configParams: aid, appName, appChannel, appVersion, updateVersionCode, deviceId, sdkVersion, sdkAppId
            ClsDependImpl buildClsDepend(String[] configParams, String[] clsReportHosts, String[] clsSettingHosts) {
                if (configParams == null || configParams.length < COMMON_PARAMS_LENGTH + 2) {
                    return null;
                }
                ClsDependImpl clsDepend = new ClsDependImpl();
                try {
                    // aid is mandatory: a null or non-numeric value throws NumberFormatException
                    // and the whole build returns null.
                    clsDepend.aid = Integer.parseInt(configParams[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "parse CLS config aid failed, " + e.getMessage());
                    return null;
                }

                // appName and deviceId are stored as given, even when null or empty.
                clsDepend.appName = configParams[1];
                // A null or empty channel, version or sdkVersion leaves that field null.
                if (configParams[2] != null && !configParams[2].isEmpty()) {
                    clsDepend.appChannel = configParams[2];
                }
                if (configParams[3] != null && !configParams[3].isEmpty()) {
                    clsDepend.appVersion = configParams[3];
                }
                try {
                    // Optional: an unparsable value such as "abc" is ignored and the field keeps
                    // its default 0.
                    clsDepend.updateVersionCode = Integer.parseInt(configParams[4]);
                } catch (Exception ignored) {
                }
                clsDepend.deviceId = configParams[5];
                if (configParams[6] != null && !configParams[6].isEmpty()) {
                    clsDepend.sdkVersion = configParams[6];
                }
                try {
                    // Mandatory like aid: a null or non-numeric sdkAppId aborts the build.
                    clsDepend.sdkAppId = Integer.parseInt(configParams[7]);
                } catch (Exception e) {
                    Log.e(TAG, "parse CLS config sdkAppId failed, " + e.getMessage());
                    return null;
                }
                // Both host lists must be non-null and non-empty; their individual entries are not
                // checked.
                if (clsReportHosts == null || clsReportHosts.length == 0) {
                    Log.e(TAG, "clsReportHosts is empty");
                    return null;
                }
                clsDepend.clsReportHosts = clsReportHosts;
                if (clsSettingHosts == null || clsSettingHosts.length == 0) {
                    Log.e(TAG, "clsSettingHosts is empty");
                    return null;
                }
                clsDepend.clsSettingHosts = clsSettingHosts;
                return clsDepend;
            }
        }
    }

    public static boolean initClsSdk(String[] configParams, String[] clsReportHosts, String[] clsSettingHosts) {
        ClsDependImpl clsDepend = new ClsDependImpl.Builder().buildClsDepend(configParams, clsReportHosts, clsSettingHosts);
        if (clsDepend == null) {
            return false;
        }
        Cls.init(clsDepend);
        return true;
    }

    public static void sendClsLog(byte[] clsLogData, String topic, boolean isRealtime) {
        // Invalid input returns silently, so callers get no signal that nothing was sent.
        if (clsLogData == null || clsLogData.length == 0 || topic == null || topic.isEmpty()) {
            return;
        }
        // isRealtime picks reportRealtimeLog; otherwise the payload goes to reportCommonLog.
        if (isRealtime) {
            Cls.reportRealtimeLog(clsLogData, topic);
        } else {
            Cls.reportCommonLog(clsLogData, topic);
        }
    }
}
