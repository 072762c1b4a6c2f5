/*
 * Registers and removes a tap-to-share listener on Android N and later. TouchTouchShareOn installs
 * a listener whose callback turns a JSON string of content, title, description and role name into
 * a two-record shared payload plus card options. The JSON is parsed only when a tap event supplies
 * an agent, so malformed input shows up at share time, not at registration. TouchTouchShareOff
 * removes the listener for the same event. Both methods create a new Share instance from the
 * activity on each call, and all results are only logged.
 */
package com.galririx.share;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.oplus.interconnect.share.sdk.Share;
import com.oplus.interconnect.share.sdk.data.CardOptions;
import com.oplus.interconnect.share.sdk.data.CardType;
import com.oplus.interconnect.share.sdk.data.MimeType;
import com.oplus.interconnect.share.sdk.data.ShareEvent;
import com.oplus.interconnect.share.sdk.data.SharedData;
import com.oplus.interconnect.share.sdk.data.SharedRecord;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Classname GalriRixImpl
 * @Description 碰碰传
 */

public class GalriRixImpl {

    private static String TAG = "GalriRixImpl";
    /**
     * When true, info logs are written, including the raw JSON. The warnings for caught errors are
     * logged regardless.
     */
    private static boolean isdebug = true;
    /**
     * @param parametersJson 包括
     *                            分享内容
     *                            分享标题
     *                            分享描述
     *                            角色名
     *
     */
    public static void TouchTouchShareOn(Activity activity, String parametersJson) {
        if(isdebug){Log.i(TAG, "TouchTouchShareOn parametersJson:" + parametersJson);};

            // Below API level 24 the method does nothing beyond the entry log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // The lambda runs once per tap event and receives the agent to share through.
                // parametersJson is captured here, so each tap shares the JSON given when this
                // listener was registered.
                Share.create(activity).on(ShareEvent.TAP_SHARE, agent -> {
                    try {
                        if(isdebug){Log.i(TAG, "onAgentFound parametersJson:" + parametersJson);};

                        // getString throws JSONException when any of the four keys is missing,
                        // which skips the share and lands in the catch below. For example, JSON
                        // with only content, title and description fails on roleName.
                        JSONObject jsonObject = new JSONObject(parametersJson);
                        //分享内容
                        String sharedContent = jsonObject.getString("content");
                        //分享标题
                        String sharedTitle = jsonObject.getString("title");
                        //分享描述
                        String sharedDescription = jsonObject.getString("description");
                        //角色名
                        String sharedRoleName = jsonObject.getString("roleName");

                        SharedRecord appLink = new SharedRecord(MimeType.APP_LINK, sharedContent, "".getBytes());
                        SharedRecord appLink2 = new SharedRecord(MimeType.APP_LINK, "oaps://mk/dt?id=30976093", "".getBytes());
                        // The record built from content comes first, then the fixed second link.
                        // Arrays.asList yields a fixed-size list.
                        List<SharedRecord> sharedContents = Arrays.asList(appLink, appLink2);
                        SharedData sharedData = new SharedData(sharedContents);
                        Map<String, String> metaMap = new HashMap<>();
                        // The role name travels in the card metadata under account_name, not in
                        // the shared records.
                        metaMap.put("account_name", sharedRoleName);
                        // Description is passed before title, with the role-name map last.
                        CardOptions cardOptions = new CardOptions(CardType.DEFAULT, "".getBytes(), sharedDescription, sharedTitle, "", metaMap);
                        // Sharing completes asynchronously: this callback returns before the
                        // result arrives, and the result is only logged.
                        agent.share(sharedData, cardOptions).thenAccept(shareResult -> {
                            if(isdebug){Log.i(TAG, "share result " + shareResult);};
                        });
                    } catch (JSONException e) {
                        Log.w(TAG, "TouchTouchShareOn Throwable error:" + e);
                    }
                }).thenAcceptAsync(result -> {
                    if(isdebug){Log.i(TAG, "shareOn: " + result);}
                });
            }

    }

    /**
     *
     * 销毁监听
     */
    public static void TouchTouchShareOff(Activity activity) {
        // The try covers only exceptions thrown while starting the removal. Failures inside the
        // asynchronous stage are not caught here.
        try {
            if(isdebug){Log.i(TAG, "TouchTouchShareOff.");}

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The result reports whether a TAP_SHARE listener was found to remove.
                Share.create(activity).off(ShareEvent.TAP_SHARE).thenAccept(result -> {
                    if (result.isSuccess()) {
                        if(isdebug){Log.w(TAG, " ,Listener removed successfully");}
                    } else {
                        if(isdebug){Log.w(TAG, " ,Listener not found.");}
                    }
                });
            }
        } catch (Exception e) {
            Log.w(TAG, "TouchTouchShareOff Throwable error:" + e);
        }
    }



}
