package com.welteren.crashlytics;

public final class R {
    private R() {}

    public static final class string {
        public static int mlsdk_crash_apm_appid = 2131689683;
        public static int mlsdk_crash_apm_cachefoldername = 2131689684;
        public static int mlsdk_crash_apm_token = 2131689685;
        public static int mlsdk_crash_sdk = 2131689686;

        private string() {}
    }
}
