/*
 * Checks that JSON calls routed through UnityAPI.safeCall reach AdTracking's tracker, using the
 * lines written under the Tracking log tag as the record of what was called. It also checks that
 * the OAID exists only after the main looper has run the delayed request, and that an unknown
 * method returns null.
 */
package com.welteren.tracking.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welteren.common.api.UnityAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {

    private static List<String> tracker() {
        // ShadowLog keeps every line logged during the test; only the Tracking tag counts here.
        return ShadowLog.getLogsForTag("Tracking").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void unityCallsReachTheTracker() {
        AdTracking tracking = new AdTracking(Robolectric.buildActivity(Activity.class).setup().get());
        UnityAPI.safeCall(tracking, "{\"method\":\"Init\",\"jsonData\":{\"appKey\":\"k\",\"channelId\":\"c\",\"startupParams\":{\"wrfbg\":1}}}");
        // Fields absent from the Init call show up with defaults: an empty cyid, null
        // installParams and antiCheat false; startupParams arrives as a map.
        assertTrue(tracker().contains("initWithKeyAndChannelId appKey=k channelId=c cyid= startupParams={wrfbg=1} installParams=null antiCheat=false"));
        // Before the looper runs, no OAID has been fetched, so the call returns null.
        assertNull(UnityAPI.safeCall(tracking, "{\"method\":\"GetOaidValue\"}"));

        // the OAID is asked for 5 s after init, on the main looper
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String oaid = UnityAPI.safeCall(tracking, "{\"method\":\"GetOaidValue\"}");
        // The value returned to Unity must be the one the tracker logged.
        assertTrue(tracker().contains("getOaid -> " + oaid));

        UnityAPI.safeCall(tracking, "{\"method\":\"SetEvent\",\"jsonData\":{\"eventName\":\"lv\",\"extras\":{\"n\":3}}}");
        UnityAPI.safeCall(tracking, "{\"method\":\"SetLoginSuccessBusiness\",\"jsonData\":{\"accountId\":\"u1\"}}");
        assertTrue(tracker().contains("setEvent lv {n=3}"));
        // With only accountId given, the two fields after it log as empty and null.
        assertTrue(tracker().contains("setLoginSuccessBusiness u1  null"));
        assertNotNull(UnityAPI.safeCall(tracking, "{\"method\":\"GetDeviceId\"}"));
        assertNull(UnityAPI.safeCall(tracking, "{\"method\":\"Unknown\"}"));
        // The exact count makes any extra or repeated tracker call fail the test.
        assertEquals(6, tracker().size());
    }
}
