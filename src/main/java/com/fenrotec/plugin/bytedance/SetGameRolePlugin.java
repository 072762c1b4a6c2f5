/*
 * Reports the role level from the QGRoleInfo at index 1 to AppLog as a level-update event, posted
 * to the UI thread. Nothing is sent when the role or the activity is null, or when isLimit()
 * returns true. Here index 1 holds role info rather than the PluginStatus the other plugins pass
 * there.
 */
package com.fenrotec.plugin.bytedance;

import android.app.Activity;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.fenrotec.entity.QGRoleInfo;
import com.fenrotec.plugin.IPlugin;

public class SetGameRolePlugin implements IPlugin {
    private QGRoleInfo roleInfo = null;
    private Activity activity = null;

    @Override
    public void callPlugin(Object... object) {
        Log.d("com.quickgame.plugin", "call tt SetGameRolePlugin");
        activity = (Activity) object[0];
        roleInfo = (QGRoleInfo) object[1];
        if (roleInfo != null) {
            if (activity != null && roleInfo != null && !PluginUtiles.isLimit()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The level string must parse as an int. If it does not,
                            // NumberFormatException is caught here and only logged.
                            GameReportHelper.onEventUpdateLevel(Integer.valueOf(roleInfo.getRoleLevel()));
                        } catch (Exception ex) {
                            Log.d("com.quickgame.plugin", "call SetGameRolePlugin  JSONException ");
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                // Reached when the activity is null or isLimit() returns true.
                Log.d("com.quickgame.plugin", "无法获取到roleInfo中的数据");
            }
        }
    }
}
