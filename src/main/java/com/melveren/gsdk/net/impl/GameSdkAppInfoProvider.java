/*
 * Abstract source of one AppInfo: a subclass fills the holder through its setters and returns it
 * from getAppInfo. AppInfo keeps every value as a String, even the main-process flag, except the
 * two host lists, which are arrays. The holder has setters only, so it is filled once and then
 * handed over whole.
 */
package com.melveren.gsdk.net.impl;

/**
 * Supplies the app and device information that the engine reads when its context starts.
 */
public abstract class GameSdkAppInfoProvider {
    /**
     * No setter checks its value, so whatever the implementation leaves unset stays null in the
     * returned holder.
     */
    public abstract AppInfo getAppInfo();

    /**
     * Plain holder; the engine reads its fields.
     */
    public static class AppInfo {
        /**
         * Every field starts null and changes only through its own setter.
         */
        private String mAppId;
        private String mOSApi;
        private String mDeviceId;
        private String mDeviceType;
        private String mSdkAppID;
        private String mOSVersion;
        private String mDevicePlatform;
        private String mDeviceBrand;
        private String mDeviceModel;
        private String mAbi;
        /**
         * Three separate host slots rather than a list; each is set on its own and any of them can
         * stay null.
         */
        private String mHostFirst;
        private String mHostSecond;
        private String mHostThird;
        /**
         * Kept as text rather than a boolean, so it is passed on exactly as the caller wrote it.
         */
        private String mIsMainProcess;
        /**
         * The setters store the array reference itself, so later changes to the caller's array
         * show through here.
         */
        private String[] mClsReportHosts;
        private String[] mClsSettingHosts;
        private String mSecret;

        public void setAppId(String appId) {
            mAppId = appId;
        }

        public void setOSApi(String oSApi) {
            mOSApi = oSApi;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public void setDeviceType(String deviceType) {
            mDeviceType = deviceType;
        }

        public void setSdkAppID(String sdkAppID) {
            mSdkAppID = sdkAppID;
        }

        public void setOSVersion(String oSVersion) {
            mOSVersion = oSVersion;
        }

        public void setDevicePlatform(String devicePlatform) {
            mDevicePlatform = devicePlatform;
        }

        public void setDeviceBrand(String deviceBrand) {
            mDeviceBrand = deviceBrand;
        }

        public void setDeviceModel(String deviceModel) {
            mDeviceModel = deviceModel;
        }

        public void setAbi(String abi) {
            mAbi = abi;
        }

        public void setHostFirst(String hostFirst) {
            mHostFirst = hostFirst;
        }

        public void setHostSecond(String hostSecond) {
            mHostSecond = hostSecond;
        }

        public void setHostThird(String hostThird) {
            mHostThird = hostThird;
        }

        public void setIsMainProcess(String isMainProcess) {
            mIsMainProcess = isMainProcess;
        }

        public void setClsReportHosts(String[] clsReportHosts) {
            mClsReportHosts = clsReportHosts;
        }

        public void setClsSettingHosts(String[] clsSettingHosts) {
            mClsSettingHosts = clsSettingHosts;
        }

        public void setSecret(String secret) {
            mSecret = secret;
        }
    }
}
