/*
 * Drives the Unity-facing Diagnosis wrapper against a shadowed network service and
 * EngineTestState. It checks that requests, monitoring and extra commands report to the Unity
 * object "Go" as JSON with a result and data. setUp resets EngineTestState before building each
 * Diagnosis, so every test starts without a request or old messages. lastMessage waits on
 * EngineTestState for the next message and then checks its target and method. The last test swaps
 * the inner implementation for DiagnosisDefault to cover the fallback path.
 */
package com.welteren.net.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melveren.gsdk.net.shadow.ShadowGameSdkMnaServiceImpl;
import com.welteren.net.imp.DiagnosisDefault;

import org.chromium.gsdk.engine.EngineTestState;
import org.chromium.gsdk.engine.GameSdkClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSdkMnaServiceImpl.class, instrumentedPackages = "com.melveren.gsdk.net.impl")
public class DiagnosisTest {
    private Diagnosis diagnosis;

    @Before
    public void setUp() {
        EngineTestState.reset();
        diagnosis = new Diagnosis("Go", Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static JSONObject lastMessage(String method) throws InterruptedException {
        String[] message = EngineTestState.lastMessage();
        assertEquals("Go", message[0]);
        assertEquals(method, message[1]);
        return JSON.parseObject(message[2]);
    }

    @Test
    public void requestRunsOnBothTargetsAndReportsToUnity() throws InterruptedException {
        // The target string holds two hosts separated by a newline. Each host gets its own entry
        // in results, in the same order.
        diagnosis.createRequest(1, "127.0.0.1\nlocalhost", 2, 3000, "OnDiag");
        // Right after createRequest the request is still active. It is finished only once its
        // report has reached Unity, which the later assertFalse shows.
        assertTrue(diagnosis.isRequesting());
        JSONObject message = lastMessage("OnDiag");
        assertEquals("success", message.getString("result"));
        JSONArray results = JSON.parseObject(message.getString("data")).getJSONArray("results");
        assertEquals("127.0.0.1", results.getJSONObject(0).getString("target"));
        assertEquals("localhost", results.getJSONObject(1).getString("target"));
        assertFalse(diagnosis.isRequesting());
    }

    @Test
    public void cancelAndExtrasWithNoActiveRequestAreIgnored() throws InterruptedException {
        // These calls come before any request and change nothing, as the successful request that
        // follows shows.
        diagnosis.cancel();
        diagnosis.doExtraCommand("trace", "lobby");
        diagnosis.setUserExtraInfo("uid=1");
        diagnosis.createRequest(1, "127.0.0.1", 2, 3000, "OnDiag");
        assertEquals("success", lastMessage("OnDiag").getString("result"));
        // Cancelling after the request has completed leaves the wrapper idle and does not throw.
        diagnosis.cancel();
        assertFalse(diagnosis.isRequesting());
    }

    @Test
    public void requestThatCannotStartFailsToUnity() throws InterruptedException {
        // A null target cannot start. The failure is reported to Unity instead of being thrown to
        // the caller.
        diagnosis.createRequest(1, null, 2, 3000, "OnDiag");
        assertEquals("failed", lastMessage("OnDiag").getString("result"));
    }

    @Test(expected = IllegalStateException.class)
    public void userLogAfterShutdownIsRefused() throws Exception {
        // After the context shuts down, reporting a user log throws IllegalStateException, which
        // is the exception the test expects.
        GameSdkClient.getGameSdkContext().shutdown();
        GameSdkClient.reportNetDiagnosisUserLog("after shutdown");
    }

    @Test
    public void monitorReportsReachUnity() throws InterruptedException {
        diagnosis.monitorBegin2("127.0.0.1", "battle", "round 1", "OnMonitor");
        JSONObject message = lastMessage("OnMonitor");
        assertEquals("success", message.getString("result"));
        JSONObject report = JSON.parseObject(message.getString("data"));
        assertEquals("127.0.0.1", report.getString("target"));
        assertEquals("battle", report.getString("feature"));
        // Ends the monitoring started above; the test checks only that this call returns without
        // throwing.
        diagnosis.monitorEnd();
    }

    @Test
    public void defaultFallbackFailsTheRequestAndLogsTheParsedExtraParams() throws InterruptedException {
        // Replaces the "imp" field of the object held in Diagnosis's private "diagnosis" field.
        // Later calls then go to DiagnosisDefault.
        ReflectionHelpers.setField(ReflectionHelpers.getField(diagnosis, "diagnosis"), "imp", new DiagnosisDefault());
        diagnosis.createRequest(1, "127.0.0.1", 2, 3000, "OnDiag");
        JSONObject message = lastMessage("OnDiag");
        assertEquals("failed", message.getString("result"));
        // DiagnosisDefault fails every request with the data "default".
        assertEquals("default", message.getString("data"));
        assertFalse(diagnosis.isRequesting());

        diagnosis.setExtraParams("{\"scene\":\"battle\"}");
        // DiagnosisDefault parses the JSON into a map and logs it, so the log text shows how the
        // parameters were read.
        assertEquals("setExtraParams: map={scene=battle}", ShadowLog.getLogsForTag("DiagnosisDefault").stream()
                .filter(log -> log.msg.startsWith("setExtraParams")).findFirst().get().msg);
    }
}
