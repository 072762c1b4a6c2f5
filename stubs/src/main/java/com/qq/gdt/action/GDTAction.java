// Stand-in for Tencent GDT user actions (ad attribution tracker): logs what it is given.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    private static final String TAG = "GDTActionStub";

    public static void init(Context context, String userActionSetId, String appSecretKey, ChannelType channelType, String channelId) {
        Log.d(TAG, "init " + userActionSetId + " " + appSecretKey + " " + channelType + " " + channelId);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        // Only logged; the real SDK reports actions to its servers.
        Log.d(TAG, "logAction " + actionType + " " + actionParam);
    }

    public static void setUserUniqueId(String id) {
        Log.d(TAG, "setUserUniqueId " + id);
    }
}
