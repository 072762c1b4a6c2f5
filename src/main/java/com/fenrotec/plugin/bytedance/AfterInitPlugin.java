/*
 * Starts up to three attribution SDKs from app metadata: the ByteDance AppLog, Tencent GDT action
 * reporting and the Kuaishou Turbo agent. Each block runs on its own and is skipped when its
 * metadata key reads "0". The GDT and Kuaishou ids are also filtered for unfilled values. The
 * login, register, pay and role plugins in this package report to these SDKs, so they rely on this
 * plugin having run first.
 */
package com.fenrotec.plugin.bytedance;

import android.app.Activity;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;
import com.fenrotec.QGConfig;
import com.fenrotec.QGManager;
import com.fenrotec.constant.Constant;
import com.fenrotec.plugin.IPlugin;
import com.fenrotec.plugin.PluginStatus;

public class AfterInitPlugin implements IPlugin {

    @Override
    public void callPlugin(Object... object) {
        Log.d("com.quickgame.plugin", "call AfterInitPlugin");
        // Arguments are positional: index 0 must be the Activity and index 1 a PluginStatus. A
        // wrong type throws ClassCastException, and nothing here catches it.
        Activity activity = (Activity) object[0];
        Log.d("com.quickgame.plugin", "call AfterInitPlugin, activity = " + activity);
        PluginStatus pluginStatus = (PluginStatus) object[1];
        //初始化头条SDK
        if (!QGConfig.getMetaData(activity, "tt_appid").equals("0")&&!QGConfig.getMetaData(activity, "channelName").equals("0")) {
            // AppLog is configured only when both tt_appid and channelName are set to something
            // other than "0". The register plugin checks the same pair, and the login plugin
            // checks it together with isLimit().
            InitConfig config = new InitConfig(QGConfig.getMetaData(activity, "tt_appid"), QGConfig.getMetaData(activity, "channelName"));
            //设置采集地址
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAbEnable(true);
            config.setAutoStart(true);
            config.setImeiEnable(false);
            config.setLogEnable(true);
            // Sends AppLog's internal log lines to Logcat at error level and drops the throwable.
            config.setLogger(new ILogger() {
                @Override
                public void log(String s, Throwable throwable) {
                    Log.e("plugin_toutiao", s);
                }
            });
            //启动SDK
            AppLog.init(activity, config, activity);
        }


        // The id is skipped when it is "0" or contains a brace, so an unfilled value never reaches
        // GDTAction.init.
        if(!QGConfig.getMetaData(activity,"gdt_userActionSetId").equals("0")&&!QGConfig.getMetaData(activity,"gdt_userActionSetId").contains("{")){
            //初始化广点通
            GDTAction.init(activity,QGConfig.getMetaData(activity,"gdt_userActionSetId"), QGConfig.getMetaData(activity,"gdt_appSecretKey"), ChannelType.CHANNEL_TENCENT, Constant.CHANNEL_ID);
        }

        //初始化快手SDK
        if(!QGConfig.getMetaData(activity,"ks_appId").equals("0")&&!QGConfig.getMetaData(activity,"ks_appId").startsWith("QK{{$ks_a")){
            // Skipped when ks_appId is "0" or begins with the literal prefix shown.
            TurboConfig turboConfig = TurboConfig.TurboConfigBuilder.create(activity)
                    .setAppId(QGConfig.getMetaData(activity,"ks_appId")) /** 设置AppId */
                    .setAppName(QGConfig.getMetaData(activity,"ks_appName")) /** 设置应用名称 */
                    .setAppChannel(QGConfig.getMetaData(activity,"ks_channel")) /** 设置渠道信息 */
                    .setEnableDebug(true) /** 开启debug，会提供详细的运行日志 */
                    .setOAIDProxy(new OAIDProxy() {
                        @Override
                        public String getOAID() {
                            return QGManager.getOaid();
                        }
                    })
                    .build();
            // init must come before onAppActive so the activation event goes through a configured
            // agent.
            TurboAgent.init(turboConfig);
            TurboAgent.onAppActive();
        }

    }


}
