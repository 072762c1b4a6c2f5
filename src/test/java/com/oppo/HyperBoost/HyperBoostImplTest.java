/*
 * Tests the HyperBoostImpl singleton. Its work runs on its own executor thread and reports to
 * Unity through UnityPlayer.messages, where each entry is an array of object name, method name and
 * argument. init takes the object, the method for the init result and the method for device
 * notifications; awaitMessage polls for an exact triple. The tests cover a connection followed by
 * a forwarded notification, the version read while init is still queued behind other work, and a
 * connection error text delivered to the result method.
 */
package com.oppo.HyperBoost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oplus.ocs.hyperboost.HyperBoostUnitClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class HyperBoostImplTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every test gets the same singleton, so a connection from one test carries into the next.
     */
    private final HyperBoostImpl boost = HyperBoostImpl.getInstance();

    /** Waits for the message, which the HyperBoost thread sends. */
    private static void awaitMessage(String... message) throws InterruptedException {
        // Up to 500 polls, 10 ms apart, which is about five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // The HyperBoost thread appends to this list, so reads lock on the list itself.
            synchronized (UnityPlayer.messages) {
                if (UnityPlayer.messages.stream().anyMatch(m -> Arrays.equals(m, message))) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + Arrays.toString(message));
    }

    @Test
    public void connectsAndForwardsDeviceNotifications() throws Exception {
        boost.init(activity, "Go", "OnInit", "OnTemp");
        awaitMessage("Go", "OnInit", "true");
        // Once connected, the version reported is 1.
        assertEquals(1, boost.getHyperBoostVersion());
        HyperBoostUnitClient.deliverNotification("41.5");
        awaitMessage("Go", "OnTemp", "41.5");

        // The call returns false at once, and the real result ("---->true") shows up later in the
        // log, after the HyperBoost thread has run it.
        assertFalse(boost.gameActionLoading(1, 2));
        // Waits up to about five seconds for HyperBoostImpl to log its gameActionLoading result.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("HyperBoostImpl").stream().noneMatch(l -> l.msg.startsWith("gameActionLoading")); i++) {
            Thread.sleep(10);
        }
        // The client log proves the call ran on HyperBoostThread and not on the test thread.
        assertTrue(ShadowLog.getLogsForTag("HyperBoostUnitClient").stream().anyMatch(l -> l.msg.equals("gameActionLoading 1 2 on HyperBoostThread")));
        assertTrue(ShadowLog.getLogsForTag("HyperBoostImpl").stream().anyMatch(l -> l.msg.equals("gameActionLoading: ---->true")));
    }

    @Test
    public void versionIsReadWhileInitIsStillQueued() throws Exception {
        // The HyperBoost thread is busy, so init's queued task waits behind this one.
        final CountDownLatch busy = new CountDownLatch(1);
        // Fills the executor with a task that blocks on busy, so the task queued by init cannot
        // start yet.
        ReflectionHelpers.<ExecutorService>getStaticField(HyperBoostImpl.class, "executorService").execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Clears any connection left by another test, so this init has to connect from scratch.
        ReflectionHelpers.setField(boost, "hyperBoostUnit", null);
        try {
            boost.init(activity, "Go", "OnInit", "OnTemp");
            // The version must already be readable on the calling thread, before init's queued
            // task has run.
            assertEquals(1, boost.getHyperBoostVersion());
        } finally {
            // The latch is released in finally, so a failed assertion cannot leave the executor
            // blocked for later tests.
            busy.countDown();
        }
        awaitMessage("Go", "OnInit", "true");
    }

    @Test
    public void connectionFailureReachesUnity() throws Exception {
        // connectionError is static and makes the connection fail with this text; finally clears
        // it so other tests can connect.
        HyperBoostUnitClient.connectionError = "service unavailable";
        try {
            boost.init(activity, "Go", "OnInitFailed", "OnTemp");
            awaitMessage("Go", "OnInitFailed", "service unavailable");
        } finally {
            HyperBoostUnitClient.connectionError = null;
        }
    }
}
