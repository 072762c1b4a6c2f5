// Stand-in for Kuaishou Turbo's configuration and its builder: keeps what it is given.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    String appId;
    String appName;
    String appChannel;
    boolean enableDebug;
    OAIDProxy oaidProxy;

    @Override
    public String toString() {
        return "appId=" + appId + " appName=" + appName + " appChannel=" + appChannel + " enableDebug=" + enableDebug;
    }

    public static class TurboConfigBuilder {
        private final TurboConfig config = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String v) { config.appId = v; return this; }
        public TurboConfigBuilder setAppName(String v) { config.appName = v; return this; }
        public TurboConfigBuilder setAppChannel(String v) { config.appChannel = v; return this; }
        public TurboConfigBuilder setEnableDebug(boolean v) { config.enableDebug = v; return this; }
        public TurboConfigBuilder setOAIDProxy(OAIDProxy v) { config.oaidProxy = v; return this; }

        public TurboConfig build() {
            return config;
        }
    }
}
