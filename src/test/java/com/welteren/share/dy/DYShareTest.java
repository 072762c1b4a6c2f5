/*
 * Tests DYShare. It takes a JSON call from Unity, turns file paths into content URIs under the
 * "com.dfjz.moba.dyShareFileProvider" authority and starts the sharing app's activity. It then
 * relays the app's answer to Unity when DYEntryActivity is started with the response extras.
 * share() builds the envelope for "Main Camera"/"OnCallbackResult", reply() creates the entry
 * activity with the given extras, and lastData() unwraps the newest Unity message. The outer
 * result says success or failed, and its data either names the callback method (onComplete,
 * onCancel) or carries the error text.
 */
package com.welteren.share.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DYShareTest {

    private Activity activity;
    private File image;

    @Before
    public void setUp() throws Exception {
        // Clears earlier messages so that lastData reads only this test's messages.
        UnityPlayer.messages.clear();
        // FileProvider caches each authority's roots in a static map that outlives the test's data
        // folder (robolectric/robolectric#8773)
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The files folder maps to this provider's "files" root, which gives the URIs asserted
        // below.
        image = new File(activity.getFilesDir(), "shot.png");
        image.createNewFile();
    }

    private void share(String method, String jsonData) {
        new DYShare(activity).fromUnity("{\"method\":\"" + method + "\",\"jsonData\":" + jsonData
                + ",\"callbackGameObjectName\":\"Main Camera\",\"onCallbackResult\":\"OnCallbackResult\"}");
    }

    /** Douyin's reply: it starts the entry activity with the response. */
    private void reply(Intent extras) {
        Activity entry = Robolectric.buildActivity(DYEntryActivity.class,
                extras.setClass(activity, DYEntryActivity.class)).create().get();
        // The entry activity handles the response in onCreate and finishes itself right away.
        assertTrue(entry.isFinishing());
    }

    /** The data of the last message to Unity, with the outer method and status checked. */
    private static JSONObject lastData(String method, String status) {
        JSONObject message = JSON.parseObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
        assertEquals(method, message.getString("method"));
        assertEquals(status, message.getJSONObject("result").getString("result"));
        return JSON.parseObject(message.getJSONObject("result").getString("data"));
    }

    @Test
    public void shareToDouYinSendsProviderUrisAndTheReplyReachesUnity() {
        share("shareToDouYin", "{\"paths\":[\"" + image + "\"],\"mediaType\":\"image\",\"shareToType\":1,\"state\":\"s1\"}");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The content extra starts with a plural media word ("images", or "videos" for "video")
        // followed by the URI list.
        assertEquals("images [content://com.dfjz.moba.dyShareFileProvider/files/shot.png]", sent.getStringExtra("content"));

        // errorCode 0 becomes a success whose data names onComplete.
        reply(new Intent().putExtra("errorCode", 0));
        assertEquals("onComplete", lastData("shareToDouYin", "success").getString("method"));
    }

    @Test
    public void shareToDouYinIMGetsTheContactReply() {
        share("shareToDouYinIM", "{\"paths\":[\"" + image + "\"]}");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("contact", sent.getStringExtra("type"));

        // errorCode -2 with type "contact" becomes a failure whose data names onCancel.
        reply(new Intent().putExtra("errorCode", -2).putExtra("type", "contact"));
        assertEquals("onCancel", lastData("shareToDouYinIM", "failed").getString("method"));
    }

    @Test
    public void douyinErrorReachesUnityWithItsCodes() {
        share("shareToDouYin", "{\"paths\":[\"" + image + "\"],\"mediaType\":\"video\"}");
        assertEquals("videos [content://com.dfjz.moba.dyShareFileProvider/files/shot.png]",
                shadowOf(activity).getNextStartedActivity().getStringExtra("content"));

        reply(new Intent().putExtra("errorCode", -5).putExtra("errorMsg", "not logged in").putExtra("subErrorCode", 20003));
        // The error text joins errorCode, errorMsg and subErrorCode in that order.
        assertEquals("code:-5, msg:not logged in, subCode:20003", lastData("shareToDouYin", "failed").getString("result"));
    }

    @Test
    public void fileOutsideTheProviderPathsFails() throws Exception {
        // A getDir folder lies outside every root of the provider, so the URI conversion fails and
        // the provider authority is named in the failure.
        File outside = new File(activity.getDir("other", 0), "shot.png");
        outside.createNewFile();
        share("shareToDouYin", "{\"paths\":[\"" + outside + "\"]}");
        assertTrue(lastData("shareToDouYin", "failed").getString("result")
                .startsWith("file not shareable by FileProvider(com.dfjz.moba.dyShareFileProvider)"));
    }

    @Test
    public void douyinsDefaultEntryNameOpensDYEntryActivity() throws Exception {
        // Looks up the component by its default entry name. A non-null targetActivity shows it is
        // an alias that points at DYEntryActivity, and it must be exported so other apps can start
        // it.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(
                new ComponentName(activity, "com.dfjz.moba.douyinapi.DouYinEntryActivity"), 0);
        assertEquals(DYEntryActivity.class.getName(), info.targetActivity);
        assertTrue(info.exported);
    }
}
