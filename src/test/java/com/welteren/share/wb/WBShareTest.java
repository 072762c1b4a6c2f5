/*
 * Exercises WBShare from the Unity side: each test sends a shareToWB request, checks the extras of
 * the intent it starts, then feeds back an answer through Robolectric and reads the reply from
 * UnityPlayer.messages. Images and video given as paths go out either as encoded bytes or as
 * FileProvider content URIs. setUp clears both the static message list and FileProvider's static
 * root cache before the activity is built, since each test gets a new data folder.
 */
package com.welteren.share.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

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
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WBShareTest {

    private MobaGameUnityActivity activity;

    @Before
    public void setUp() throws Exception {
        // The static message list is emptied so lastData sees only this test's replies.
        UnityPlayer.messages.clear();
        // FileProvider caches each authority's roots in a static map that outlives the test's data
        // folder (robolectric/robolectric#8773)
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, hence the reflection and get(null); clearing it makes the
        // provider rebuild its roots from this test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
    }

    private void share(WBShare wb, String jsonData) {
        // Only jsonData varies; the callback target is fixed, and lastData checks just the outer
        // method and status.
        wb.fromUnity("{\"method\":\"shareToWB\",\"jsonData\":" + jsonData
                + ",\"callbackGameObjectName\":\"Main Camera\",\"onCallbackResult\":\"OnCallbackResult\"}");
    }

    /** The data of the last message to Unity, with the outer method and status checked. */
    private static JSONObject lastData(String status) {
        JSONObject message = JSON.parseObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
        assertEquals("shareToWB", message.getString("method"));
        assertEquals(status, message.getJSONObject("result").getString("result"));
        // data comes back as a JSON string and is parsed here; callers read method or result from
        // it.
        return JSON.parseObject(message.getJSONObject("result").getString("data"));
    }

    @Test
    public void textAndImageReachWeiboAndItsResultReachesUnity() throws Exception {
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 2000×1500 PNG, so WBShare has actual image data to load and encode.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        share(new WBShare(activity), "{\"text\":\"hello\",\"imagePath\":\"" + image + "\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("hello", started.intent.getStringExtra("text"));
        byte[] imageData = started.intent.getByteArrayExtra("imageData");
        // The bytes sent under imageData must be non-empty and at most 194560, whatever the size
        // of the source file.
        assertTrue(imageData.length > 0 && imageData.length <= 194560);

        // errCode 0 is taken as success and reported as onComplete.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("errCode", 0));
        assertEquals("onComplete", lastData("success").getString("method"));
    }

    @Test
    public void imagesAndVideoGoAsProviderUrisAndWeibosErrorReachesUnity() throws Exception {
        File image = new File(activity.getCacheDir(), "a.png");
        File video = new File(activity.getFilesDir(), "v.mp4");
        // Both files exist but are empty; the second image path below names a file that was never
        // made.
        image.createNewFile();
        video.createNewFile();
        share(new WBShare(activity), "{\"imagePaths\":[\"" + image + "\",\"" + activity.getFilesDir() + "/missing.png\"],"
                + "\"videoPath\":\"" + video + "\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the existing image is in the list: the missing path is dropped rather than failing
        // the share. The cache-dir image gets the cache/ root and the files-dir video the files/
        // root under the wbsdk.fileprovider authority.
        assertEquals(Arrays.asList(Uri.parse("content://com.dfjz.moba.wbsdk.fileprovider/cache/a.png")),
                started.intent.getParcelableArrayListExtra("images"));
        assertEquals(Uri.parse("content://com.dfjz.moba.wbsdk.fileprovider/files/v.mp4"), started.intent.getParcelableExtra("video"));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("errCode", 2).putExtra("errMsg", "auth failed").putExtra("errDetail", "token"));
        assertEquals("code:2, msg:auth failed, detail:token", lastData("failed").getString("result"));
    }

    @Test
    public void emptyContentFailsWithoutStartingWeiboAndCancelIsReported() {
        WBShare wb = new WBShare(activity);
        // A super group with no text, image or video counts as empty content: nothing is started
        // and the reply is failed.
        share(wb, "{\"superGroup\":{\"sgName\":\"g\"}}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("empty share content", lastData("failed").getString("result"));

        // The same WBShare then shares text, so an earlier refusal leaves it usable; a cancel with
        // no data comes back as failed with onCancel.
        share(wb, "{\"text\":\"again\"}");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("onCancel", lastData("failed").getString("method"));
    }
}
