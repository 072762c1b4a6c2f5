/*
 * Reports a successful login to AppLog and GDT for the uid passed at index 2. Each report is gated
 * on its metadata and on PluginUtiles.isLimit() returning false. Any exception, including a bad
 * argument cast, is caught and logged so the login flow continues.
 */
package com.fenrotec.plugin.bytedance;

import android.app.Activity;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.qq.gdt.action.GDTAction;
import com.fenrotec.QGConfig;
import com.fenrotec.plugin.IPlugin;
import com.fenrotec.plugin.PluginStatus;

import org.json.JSONObject;

public class AfterLoginPlugin implements IPlugin {


    @Override
    public void callPlugin(Object... object) {
        Log.d("com.quickgame.plugin", "call tt AfterLoginPlugin");
        PluginStatus pluginStatus = (PluginStatus) object[1];
        PluginUtiles.isLimit();
        Activity activity = (Activity) object[0];
        String uid = (String) object[2];

        try {
            if (!QGConfig.getMetaData(activity, "tt_appid").equals("0")&&!QGConfig.getMetaData(activity, "channelName").equals("0")&&!PluginUtiles.isLimit()) {
                //设置用户唯一ID
                GameReportHelper.onEventLogin(uid, true);
                AppLog.setUserUniqueID(uid);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // Unlike the AppLog branch, this gate checks only the GDT id, not channelName or a
            // brace.
            if (!QGConfig.getMetaData(activity,"gdt_userActionSetId").equals("0")&&!PluginUtiles.isLimit()) {
                GDTAction.logAction("ACTION_LOGIN_SUCCESS", jsonObject);
                // 登陆完成后需要设置用户信息
                GDTAction.setUserUniqueId(uid);    //  用户信息的唯一标识

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("quickgame", "AfterLoginPlugin ex");
        }

    }


}
