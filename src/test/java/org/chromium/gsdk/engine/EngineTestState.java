/*
 * Lets engine tests start from the state a fresh process has and wait for work posted to the main
 * looper. Reset wipes static fields by reflection, since they would otherwise carry over between
 * tests in the same JVM; the waiting helpers drive the main looper and read the shared Unity
 * message list under its lock.
 */
package org.chromium.gsdk.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.gsdk.melveren.mna.MelveRenMnaService;
import com.melveren.gsdk.org.chromium.base.natives.GEN_JNI;
import com.unity3d.player.UnityPlayer;
import com.welteren.net.imp.NetInit;
import com.welteren.sdk.qos.GameQoS;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Test helper: the engine's process-wide state, as a fresh process has it. */
public class EngineTestState {
    public static void reset() {
        ReflectionHelpers.setStaticField(GameSdkClient.class, "sGameSdkContext", null);
        ReflectionHelpers.setStaticField(GameSdkClient.class, "sGameSdkAdapter", null);
        ReflectionHelpers.setStaticField(GameQoS.class, "isInitialed", false);
        ReflectionHelpers.setStaticField(NetInit.class, "isInitialed", false);
        ReflectionHelpers.setField(MelveRenMnaService.getInstance(), "mMnaService", null);
        GEN_JNI.appInfo = null;
        synchronized (UnityPlayer.messages) {
            // Cleared under the list's lock because other threads may still be adding to it.
            UnityPlayer.messages.clear();
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs what is due on the main looper; the sleep lets background threads make
            // progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checking the condition once more turns a timeout into a test failure instead of a silent
        // return.
        assertTrue(condition.getAsBoolean());
    }

    public static String[] lastMessage() throws InterruptedException {
        await(() -> !UnityPlayer.messages.isEmpty());
        synchronized (UnityPlayer.messages) {
            // Read under the lock, since producer threads may add to the list meanwhile.
            return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        }
    }
}
