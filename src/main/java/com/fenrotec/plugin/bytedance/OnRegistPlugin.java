/*
 * Sends a registration event to each of AppLog, GDT and Kuaishou whose metadata is not "0", using
 * the uid at index 2. Exceptions are caught and logged so registration is not interrupted. Unlike
 * login and pay, no isLimit() check is made here.
 */
package com.fenrotec.plugin.bytedance;

import android.app.Activity;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.fenrotec.QGConfig;
import com.fenrotec.constant.Constant;
import com.fenrotec.plugin.IPlugin;
import com.fenrotec.plugin.PluginStatus;

import org.json.JSONObject;

public class OnRegistPlugin implements IPlugin {
    @Override
    public void callPlugin(Object... object) {
        Log.d("com.quickgame.plugin", "call tt RegistPlugin");
        PluginStatus pluginStatus = (PluginStatus) object[1];
        Activity activity = (Activity) object[0];
        String uid = (String) object[2];

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);

            if (!QGConfig.getMetaData(activity, "tt_appid").equals("0")&&!QGConfig.getMetaData(activity, "channelName").equals("0")) {
                // AppLog receives the channel constant, not the uid.
                GameReportHelper.onEventRegister(Constant.CHANNEL_ID, true);
            }

            if (!QGConfig.getMetaData(activity,"gdt_userActionSetId").equals("0")) {
                // Only GDT receives the uid, inside the JSON payload.
                GDTAction.logAction("REGISTER", jsonObject);
            }

            if(!QGConfig.getMetaData(activity,"ks_appId").equals("0")){
                // Kuaishou's register call carries no user data.
                TurboAgent.onRegister();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("quickgame", "OnRegistPlugin ex");
        }

    }
}
