// Stand-in for ByteDance AppLog's start configuration: keeps what it is given.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    int uriConfig;
    boolean enablePlay;
    boolean abEnable;
    boolean autoStart;
    boolean imeiEnable;
    boolean logEnable;
    ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int v) { uriConfig = v; }
    public void setEnablePlay(boolean v) { enablePlay = v; }
    public void setAbEnable(boolean v) { abEnable = v; }
    public void setAutoStart(boolean v) { autoStart = v; }
    public void setImeiEnable(boolean v) { imeiEnable = v; }
    public void setLogEnable(boolean v) { logEnable = v; }
    public void setLogger(ILogger v) { logger = v; }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " uriConfig=" + uriConfig + " enablePlay=" + enablePlay
                + " abEnable=" + abEnable + " autoStart=" + autoStart + " imeiEnable=" + imeiEnable + " logEnable=" + logEnable;
    }
}
