/*
 * Checks the JSON envelope that UnityAPI sends to Unity for callbacks. The outer object holds
 * "method" and a "result" object, whose own "result" is "success" or "failed" and whose "data"
 * carries the payload as a string. lastMessage reads the newest UnityPlayer message and checks its
 * target before parsing it.
 */
package com.welteren.common.api;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAPITest {

    private static JSONObject lastMessage(String gameObject, String method) {
        // Only the newest message counts, because the message from the first callback stays in the
        // list.
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals(gameObject, last[0]);
        assertEquals(method, last[1]);
        return JSON.parseObject(last[2]);
    }

    @Test
    public void callbacksReachUnityAsNestedResult() {
        UnityAPI.callbackOnSuccess("Obj", "OnResult", "login", "{\"a\":1}");
        JSONObject message = lastMessage("Obj", "OnResult");
        assertEquals("login", message.getString("method"));
        assertEquals("success", message.getJSONObject("result").getString("result"));
        // The payload stays a JSON string rather than a nested object, so it compares equal to the
        // text that was passed in.
        assertEquals("{\"a\":1}", message.getJSONObject("result").getString("data"));

        UnityAPI.callbackOnFail("Obj", "OnResult", "pay", "not found", 404);
        JSONObject result = lastMessage("Obj", "OnResult").getJSONObject("result");
        assertEquals("failed", result.getString("result"));
        JSONObject error = JSON.parseObject(result.getString("data"));
        // The int 404 comes back as the string "404", so the error code is stored as text inside
        // the data string.
        assertEquals("404", error.get("code"));
        assertEquals("not found", error.get("msg"));
    }
}
