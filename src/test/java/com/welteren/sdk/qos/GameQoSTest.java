/*
 * Drives GameQoS the way Unity does: through UnityAPI.safeCall with a JSON envelope that names a
 * one-letter method, its jsonData and the QoS/OnQoS callback target. Method "a" puts the given
 * "d", "a" and "s" values into GEN_JNI.appInfo. Method "i" answers directly with "1" after that
 * and "0" before. Methods "s" and "t" reply later through Unity messages, which result() waits
 * for, clears and unwraps.
 */
package com.welteren.sdk.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melveren.gsdk.net.shadow.ShadowGameSdkMnaServiceImpl;
import com.melveren.gsdk.org.chromium.base.natives.GEN_JNI;
import com.unity3d.player.UnityPlayer;
import com.welteren.common.api.UnityAPI;

import org.chromium.gsdk.engine.EngineTestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSdkMnaServiceImpl.class, instrumentedPackages = "com.melveren.gsdk.net.impl")
public class GameQoSTest {
    private Activity activity;
    private GameQoS qos;

    @Before
    public void setUp() {
        EngineTestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        qos = new GameQoS(activity);
    }

    private String fromUnity(String method, String jsonData) {
        // Returns safeCall's direct return value. It is null for "a" and "1" or "0" for "i", while
        // "s" and "t" answer only through messages.
        return UnityAPI.safeCall(qos, "{\"method\":\"" + method + "\",\"jsonData\":" + jsonData
                + ",\"callbackGameObjectName\":\"QoS\",\"onCallbackResult\":\"OnQoS\"}");
    }

    /** Waits for the next message to Unity and returns its result part. */
    private static JSONObject result(String method) throws InterruptedException {
        String[] message = EngineTestState.lastMessage();
        // Clearing under the list's lock keeps replies added from other threads from clashing. It
        // also ensures the next result() call sees only a newer message.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        assertEquals("QoS", message[0]);
        assertEquals("OnQoS", message[1]);
        JSONObject json = JSON.parseObject(message[2]);
        assertEquals(method, json.getString("method"));
        return json.getJSONObject("result");
    }

    /**
     * The "i" field is a JSON-encoded string holding a one-address array. An "a" of 1 is accepted,
     * while 0 gives "Params Error.".
     */
    private static final String START = "{\"a\":1,\"c\":\"req1\",\"i\":\"[\\\"127.0.0.1\\\"]\",\"d\":60,\"t\":30,\"l\":\"x\"}";

    @Test
    public void initThenStartAndStopAcceleration() throws InterruptedException {
        assertNull(fromUnity("a", "{\"d\":\"dev-1\",\"a\":\"1001\",\"s\":\"sec\"}"));
        // Method "a" creates the "gsdk" folder under the files folder before it replies.
        assertTrue(new File(activity.getFilesDir(), "gsdk").isDirectory());
        // appInfo is filled asynchronously, so the test polls until the device id is there before
        // checking all three values.
        EngineTestState.await(() -> GEN_JNI.appInfo != null && "dev-1".equals(GEN_JNI.appInfo.get("mDeviceId")));
        assertEquals("dev-1", GEN_JNI.appInfo.get("mDeviceId"));
        assertEquals("1001", GEN_JNI.appInfo.get("mAppId"));
        assertEquals("sec", GEN_JNI.appInfo.get("mSecret"));

        assertEquals("1", fromUnity("i", "{}"));
        fromUnity("s", START);
        JSONObject started = result("s");
        assertEquals("success", started.getString("result"));
        assertEquals("mna://127.0.0.1?req=req1", started.getString("data"));
        fromUnity("t", "{\"c\":\"req1\"}");
        assertEquals("success", result("t").getString("result"));
    }

    @Test
    public void beforeInitTheEngineIsNotAvailable() throws InterruptedException {
        // Without a prior "a", "i" answers "0" and "s" fails with "Mna Not available.".
        assertEquals("0", fromUnity("i", "{}"));
        fromUnity("s", START);
        JSONObject started = result("s");
        assertEquals("failed", started.getString("result"));
        assertEquals("Mna Not available.", started.getString("data"));
    }

    @Test
    public void startWithBadParamsIsAParamsError() throws InterruptedException {
        fromUnity("a", "{\"d\":\"dev-1\",\"a\":\"1001\",\"s\":\"sec\"}");
        // Only "a" is changed and everything else stays valid, so the error comes from a=0 alone.
        fromUnity("s", START.replace("\"a\":1", "\"a\":0"));
        JSONObject started = result("s");
        assertEquals("failed", started.getString("result"));
        assertEquals("Params Error.", started.getString("data"));
    }
}
