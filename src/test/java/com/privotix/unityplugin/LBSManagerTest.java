/*
 * Checks that LBSManager.StartLocation sends exactly one location per call to the Unity object
 * "Obj" and method "OnLocation" as "lat|lon". It also checks that it sends "NoProvider" when GPS
 * is off, and that it uses the last known position when the last argument is true. Each test calls
 * StartLocation, feeds fixes through Robolectric's shadow LocationManager, idles the main looper
 * so callbacks run, and then reads the recorded UnityPlayer.messages. setUp clears static state
 * first, so no test inherits a request or client from an earlier one.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LBSManagerTest {
    private Activity activity;
    private ShadowLocationManager gps;

    @Before
    public void setUp() {
        // GoogleLocationUtil keeps its request and client in static fields. Resetting both to null
        // makes each test build fresh ones for its own activity.
        ReflectionHelpers.setStaticField(GoogleLocationUtil.class, "mLocationRequest", null);
        ReflectionHelpers.setStaticField(GoogleLocationUtil.class, "fusedLocationClient", null);
        // UnityPlayer.messages is shared by every test, so sent() would otherwise also return
        // messages from earlier tests.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // GPS starts enabled in every test; only settingsCheckFailingSendsNoProvider turns it off
        // again.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void startSendsOneFixAndRemovesUpdates() {
        LBSManager.StartLocation(activity, "Obj", "OnLocation", false);
        fix(31.2, 121.5);
        // This fix arrives after the first one was delivered. It must add no message, and the
        // empty request list asserted below shows the updates were removed.
        fix(10, 20);

        assertEquals(Arrays.asList("31.2|121.5"), sent());
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void secondStartGetsASecondFix() {
        LBSManager.StartLocation(activity, "Obj", "OnLocation", false);
        fix(31.2, 121.5);
        // A new start after a completed fix registers again, so the next fix is delivered as a
        // second message.
        LBSManager.StartLocation(activity, "Obj", "OnLocation", false);
        fix(22.5, 114.1);

        assertEquals(Arrays.asList("31.2|121.5", "22.5|114.1"), sent());
    }

    @Test
    public void settingsCheckFailingSendsNoProvider() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        LBSManager.StartLocation(activity, "Obj", "OnLocation", false);
        // The failure is handled on the main looper, so idling is needed before the messages can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("NoProvider"), sent());
    }

    @Test
    public void lastKnownLocationIsSentWithoutAFreshFix() {
        // A fix simulated before any start becomes the last known location. With the last argument
        // true it is sent without waiting, and no GPS request is left behind.
        fix(1.5, 2.5);

        LBSManager.StartLocation(activity, "Obj", "OnLocation", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("1.5|2.5"), sent());
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        gps.simulateLocation(location);
        // Idling runs the listener callbacks posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns only the payloads. It asserts that every message targeted Obj.OnLocation, so a
     * message to any other object or method fails the test.
     */
    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            assertEquals("Obj", m[0]);
            assertEquals("OnLocation", m[1]);
            out.add(m[2]);
        }
        return out;
    }
}
