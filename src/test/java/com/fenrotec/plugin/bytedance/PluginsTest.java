/*
 * Runs each plugin's callPlugin on a Robolectric activity and compares the tracker calls, in
 * order, with the expected ones. The trackers' calls appear as log entries whose tags end in Stub.
 * trackers() turns those entries into "Name message" strings. setUp clears the log so each test
 * sees only its own calls.
 */
package com.fenrotec.plugin.bytedance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.fenrotec.entity.QGOrderInfo;
import com.fenrotec.entity.QGRoleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
    }

    /** What the tracker stand-ins were told, in order. */
    private static List<String> trackers() {
        // QuickSDK-tagged entries are excluded; for example, tag AppLogStub with message
        // "setUserUniqueID u1" becomes "AppLog setUserUniqueID u1".
        return ShadowLog.getLogs().stream().filter(l -> l.tag.endsWith("Stub") && !l.tag.startsWith("QuickSDK"))
                .map(l -> l.tag.replace("Stub", "") + " " + l.msg).collect(Collectors.toList());
    }

    @Test
    public void afterInitStartsTheThreeTrackers() {
        // With the app's default meta-data, all three trackers start in the order AppLog,
        // GDTAction, Turbo, and Turbo then reports the app as active.
        new AfterInitPlugin().callPlugin(activity, null);
        assertEquals(Arrays.asList(
                "AppLog init appId=164001 channel=moba_qg uriConfig=0 enablePlay=true abEnable=true autoStart=true imeiEnable=false logEnable=true",
                "GDTAction init 1110001 moba_gdt_secret CHANNEL_TENCENT moba_qg",
                "Turbo init appId=91001 appName=moba appChannel=moba_qg enableDebug=true oaid=",
                "Turbo onAppActive"), trackers());
    }

    @Test
    public void afterInitSkipsOffAndTemplateValues() {
        // The app's own meta-data bundle is changed in place before the plugin reads it.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // "0" and unreplaced placeholders count as unset; with these three values no tracker logs
        // anything.
        metaData.putString("channelName", "0");
        metaData.putString("gdt_userActionSetId", "{gdt_userActionSetId}");
        metaData.putString("ks_appId", "QK{{$ks_appId}}");
        new AfterInitPlugin().callPlugin(activity, null);
        assertEquals(Arrays.asList(), trackers());
    }

    @Test
    public void afterLoginReportsTheUid() {
        new AfterLoginPlugin().callPlugin(activity, null, "u1");
        assertEquals(Arrays.asList("AppLog onEventLogin u1 true", "AppLog setUserUniqueID u1",
                "GDTAction logAction ACTION_LOGIN_SUCCESS {\"uid\":\"u1\"}", "GDTAction setUserUniqueId u1"), trackers());
    }

    @Test
    public void onRegistReportsToEachTracker() {
        new OnRegistPlugin().callPlugin(activity, null, "u1");
        assertEquals(Arrays.asList("AppLog onEventRegister moba_qg true", "GDTAction logAction REGISTER {\"uid\":\"u1\"}",
                "Turbo onRegister"), trackers());
    }

    @Test
    public void onPayReportsThePriceInFenToGdt() {
        // The price 6.99 goes to GDTAction as 699 fen and to AppLog and Turbo as the whole 6; 0.29
        // gives 29 and 0.
        new OnPayPlugin().callPlugin(activity, null, new QGOrderInfo("60 Gems", "po-1", 2), "Gems", "6.99");
        // With no order info, AppLog uses the product name for both name fields and a count of 1.
        new OnPayPlugin().callPlugin(activity, null, null, "Gems", "0.29");
        assertEquals(Arrays.asList("AppLog onEventCheckOut ,,,0,true,,,true,0",
                "AppLog onEventPurchase Gems,60 Gems,po-1,2,channel_pay,¥,true,6",
                "GDTAction logAction PURCHASE {\"value\":699,\"name\":\"Gems\"}", "Turbo onPay 6",
                "AppLog onEventCheckOut ,,,0,true,,,true,0",
                "AppLog onEventPurchase Gems,Gems,Gems,1,channel_pay,¥,true,0",
                "GDTAction logAction PURCHASE {\"value\":29,\"name\":\"Gems\"}", "Turbo onPay 0"), trackers());
    }

    @Test
    public void setGameRoleReportsTheLevel() {
        // The level string "30" is passed to AppLog as it is.
        new SetGameRolePlugin().callPlugin(activity, new QGRoleInfo("30"));
        assertEquals(Arrays.asList("AppLog onEventUpdateLevel 30"), trackers());
    }
}
