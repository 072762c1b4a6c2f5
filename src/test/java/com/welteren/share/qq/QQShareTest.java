/*
 * Drives QQShare through the same JSON envelope Unity sends, then checks the intent it starts for
 * QQ and the reply it sends back to Unity once that activity returns. Robolectric's ShadowActivity
 * captures the startActivityForResult call, and receiveResult feeds an answer back through the
 * activity to QQShare. Each test reads the reply from the static UnityPlayer.messages list, so
 * setUp empties it first. The cases cover the parameter mapping, cancel and error answers, the
 * image size limit and a missing app id.
 */
package com.welteren.share.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QQShareTest {

    private MobaGameUnityActivity activity;

    @Before
    public void setUp() {
        // The list is static and outlives each test; without clearing it, lastMessage could read a
        // reply left by an earlier test.
        UnityPlayer.messages.clear();
        // setup() takes the activity through create, start and resume, so it can start activities
        // for result as it would in the app.
        activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
    }

    /**
     * jsonData is spliced in raw, so the argument must already be a JSON object literal; the
     * callback object and method are fixed, and lastMessage checks them.
     */
    private static String request(String method, String jsonData) {
        return "{\"method\":\"" + method + "\",\"jsonData\":" + jsonData
                + ",\"callbackGameObjectName\":\"Main Camera\",\"onCallbackResult\":\"OnCallbackResult\"}";
    }

    /** The last message to Unity, with its data parsed. */
    private static JSONObject lastMessage() {
        // Each entry is [game object, method, payload]; the last one is the reply to the most
        // recent call.
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("Main Camera", m[0]);
        assertEquals("OnCallbackResult", m[1]);
        JSONObject message = JSON.parseObject(m[2]);
        JSONObject result = message.getJSONObject("result");
        // The reply's result.data arrives as a JSON string rather than an object; it is replaced
        // in place by the parsed object so the tests can walk into it with getJSONObject.
        result.put("data", JSON.parseObject(result.getString("data")));
        return message;
    }

    @Test
    public void shareToQQReachesQQAndItsResultReachesUnity() {
        new QQShare(activity).fromUnity(request("shareToQQ",
                "{\"title\":\"t\",\"targetUrl\":\"https://share.example\",\"audioUrl\":\"a.mp3\",\"extInt\":34}"));
        // Null here would mean QQShare never started QQ; the tests that expect a start dereference
        // it at once.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Bundle params = started.intent.getExtras();
        // With no type field the request goes out with req_type 1, and Unity's field names are
        // mapped: audioUrl to audio_url, extInt to cflag.
        assertEquals(1, params.getInt("req_type"));
        assertEquals("t", params.getString("title"));
        assertEquals("a.mp3", params.getString("audio_url"));
        assertEquals(34, params.getInt("cflag"));

        // RESULT_OK with ret 0 counts as success: the reply wraps onComplete, and its result is
        // QQ's answer serialized again as JSON, hence the second parse below.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("ret", 0));
        JSONObject message = lastMessage();
        assertEquals("shareToQQ", message.getString("method"));
        assertEquals("success", message.getJSONObject("result").getString("result"));
        JSONObject data = message.getJSONObject("result").getJSONObject("data");
        assertEquals("onComplete", data.getString("method"));
        assertEquals(0, JSON.parseObject(data.getString("result")).getIntValue("ret"));
    }

    @Test
    public void shareToQzoneSendsTheSingleImageAsAListAndReportsCancel() {
        new QQShare(activity).fromUnity(request("shareToQzone", "{\"title\":\"t\",\"imageUrl\":\"https://share.example/a.png\"}"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // An imageUrl given as one string still goes out as a one-element string list extra.
        assertEquals(Arrays.asList("https://share.example/a.png"), started.intent.getStringArrayListExtra("imageUrl"));

        // A cancel with no data intent gives failed, and the data holds only the method name with
        // no result key; toJSONString compares the whole object.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        JSONObject message = lastMessage();
        assertEquals("shareToQzone", message.getString("method"));
        assertEquals("failed", message.getJSONObject("result").getString("result"));
        assertEquals("{\"method\":\"onCancel\"}", message.getJSONObject("result").getJSONObject("data").toJSONString());
    }

    @Test
    public void publishToQzoneSendsTheExtrasAndReportsQQsError() {
        new QQShare(activity).fromUnity(request("publishToQzone",
                "{\"summary\":\"mood\",\"ext\":{\"scene\":\"s1\",\"callback\":\"cb\"}}"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // publishToQzone goes out as req_type 3, and ext.scene and ext.callback land in the extMap
        // bundle under the hulian_ keys.
        assertEquals(3, started.intent.getIntExtra("req_type", 0));
        assertEquals("s1", started.intent.getBundleExtra("extMap").getString("hulian_extra_scene"));
        assertEquals("cb", started.intent.getBundleExtra("extMap").getString("hulian_call_back"));

        // RESULT_OK alone is not success: a nonzero ret makes the reply failed, with ret, msg and
        // detail joined into one string.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("ret", -6).putExtra("msg", "network").putExtra("detail", "timeout"));
        JSONObject message = lastMessage();
        assertEquals("publishToQzone", message.getString("method"));
        assertEquals("failed", message.getJSONObject("result").getString("result"));
        assertEquals("code:-6, msg:network, detail:timeout",
                message.getJSONObject("result").getJSONObject("data").getString("result"));
    }

    @Test
    public void imageOfFiveMiBFailsWithoutStartingQQ() throws Exception {
        File image = new File(activity.getFilesDir(), "big.png");
        try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
            // Exactly 5 × 1024 × 1024 = 5242880 bytes; the reply says it must be below 5M, so a
            // file right at the limit is refused. The file holds no real image, yet the reply
            // names the size.
            f.setLength(5 * 1024 * 1024);
        }
        new QQShare(activity).fromUnity(request("shareToQQ", "{\"type\":5,\"imageLocalUrl\":\"" + image + "\"}"));
        // The size check refuses the share before any intent is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("image too large, must be < 5M",
                lastMessage().getJSONObject("result").getJSONObject("data").getString("result"));
    }

    /** An activity whose package holds no "qq_app_id" string. */
    public static class OtherPackageActivity extends Activity {
        @Override
        public String getPackageName() {
            // The test below expects this package name alone to leave QQShare without an app id,
            // so that it reports the YOUR_QQ_APP_ID placeholder.
            return "com.example.other";
        }
    }

    @Test
    public void missingAppIdFallsBackToThePlaceholderThatQQRefuses() {
        // Results are looked up on this activity's shadow, since it is the one QQShare is given
        // here.
        Activity other = Robolectric.buildActivity(OtherPackageActivity.class).setup().get();
        new QQShare(other).fromUnity(request("shareToQQ", "{\"title\":\"t\"}"));
        // The placeholder id is refused before anything starts, and the error comes back as
        // onError with code -1.
        assertNull(shadowOf(other).getNextStartedActivityForResult());
        JSONObject data = lastMessage().getJSONObject("result").getJSONObject("data");
        assertEquals("onError", data.getString("method"));
        assertEquals("code:-1, msg:invalid appid, detail:YOUR_QQ_APP_ID", data.getString("result"));
    }
}
