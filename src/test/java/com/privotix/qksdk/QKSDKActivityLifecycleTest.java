/*
 * Checks that MobaGameUnityActivity passes its lifecycle callbacks and activity results on to the
 * QuickSDK Sdk. The check relies on QuickSDKStub log lines that begin with "Sdk.on". sdkCalls
 * turns those lines into bare callback names, in order. A full lifecycle that ends with finish
 * should forward every call, onDestroy included. Destroying without finishing should stop after
 * onStop and log that onDestroy was skipped.
 */
package com.privotix.qksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        // Clears the logs so that sdkCalls sees only this test's calls.
        ShadowLog.clear();
    }

    /** The calls that reached the QuickSDK stand-in's Sdk, by name. */
    private static List<String> sdkCalls() {
        return ShadowLog.getLogsForTag("QuickSDKStub").stream().filter(l -> l.msg.startsWith("Sdk.on"))
                .map(l -> l.msg.split(" ")[0].substring(4)).collect(Collectors.toList());
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void gameActivityLifecycleAndResultsReachTheSdk() {
        ActivityController<MobaGameUnityActivity> c = Robolectric.buildActivity(MobaGameUnityActivity.class).setup();
        shadowOf(c.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        c.pause().stop().restart().resume();
        // finish is called before the second pause, so the activity is finishing when destroy is
        // reached and onDestroy is forwarded.
        c.get().finish();
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onActivityResult", "onPause", "onStop",
                "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), sdkCalls());
        // -1 is Activity.RESULT_OK, passed through together with the request code and the intent.
        assertTrue(logged("QuickSDKStub", "Sdk.onActivityResult 7 -1 Intent {  }"));
    }

    @Test
    public void destroyWithoutFinishingIsNotPassedOn() {
        Robolectric.buildActivity(MobaGameUnityActivity.class).setup().pause().stop().destroy();
        // With no finish, onDestroy is missing from the calls.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop"), sdkCalls());
        assertTrue(logged("QuickSDK", "quicksdk.onDestroy skipped, not finishing"));
    }
}
