package com.privotix.qksdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.privotix.unityplugin.MobaGameUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class QKSDKActivityLifecycleTest {

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    /** The calls that reached the QuickSDK stand-in's Sdk, by name. */
    private static List<String> sdkCalls() {
        return ShadowLog.getLogsForTag("QuickSDKStub").stream().filter(l -> l.msg.startsWith("Sdk.on"))
                .map(l -> l.msg.split(" ")[0].substring(4)).collect(Collectors.toList());
    }

    @Test
    public void gameActivityLifecycleAndResultsReachTheSdk() {
        ActivityController<MobaGameUnityActivity> c = Robolectric.buildActivity(MobaGameUnityActivity.class).setup();
        shadowOf(c.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        c.pause().stop().restart().resume();
        c.get().finish();
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onActivityResult", "onPause", "onStop",
                "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), sdkCalls());
        assertEquals("Sdk.onActivityResult 7 -1 Intent {  }", ShadowLog.getLogsForTag("QuickSDKStub").get(3).msg);
    }

    @Test
    public void destroyWithoutFinishingIsNotPassedOn() {
        Robolectric.buildActivity(MobaGameUnityActivity.class).setup().pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop"), sdkCalls());
        assertEquals("quicksdk.onDestroy skipped, not finishing", ShadowLog.getLogsForTag("QuickSDK").get(5).msg);
    }
}
