/*
 * Checks that TapImpl.share2Tap turns a JSON post description into a started intent. Each JSON
 * field is mapped to its extra, the image path is turned into a FileProvider content URI, and the
 * result code is logged. The test creates a real empty file under the external files folder so
 * that the provider can map it to a URI.
 */
package com.taptap.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapImplTest {

    @Test
    public void share2TapHandsThePostToTapTapAndLogsItsCode() throws Exception {
        // FileProvider caches each authority's roots in a static map that outlives the test's data
        // folder (robolectric/robolectric#8773)
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private field, so reflection has to open it before the map can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file must lie under the external files folder so that it matches the provider's
        // "external_files" root and yields the URI asserted below.
        File image = new File(activity.getExternalFilesDir(null), "shot.png");
        image.createNewFile();

        TapImpl.share2Tap(activity, "{\"shareTitle\":\"T\",\"shareContent\":\"C\",\"hashTagAndID\":\"h1\",\"gameID\":\"123\","
                + "\"labelID\":\"7\",\"imgPath\":\"" + image + "\"}");
        // share2Tap returns nothing; the shadow records the intent it started, so the test
        // inspects that intent.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("T", sent.getStringExtra("title"));
        assertEquals("C", sent.getStringExtra("contents"));
        assertEquals("h1", sent.getStringExtra("hashtagIds"));
        assertEquals("123", sent.getStringExtra("appId"));
        assertEquals("7", sent.getStringExtra("groupLabelId"));
        // imgPath becomes a one-element list holding the file's URI under the
        // "com.dfjz.moba.fileprovider" authority.
        assertEquals(Arrays.asList(Uri.parse("content://com.dfjz.moba.fileprovider/external_files/shot.png")),
                sent.getParcelableArrayListExtra("footerImageUrls"));
        // The result code is only written to the log under the "TapImpl" tag, so the log is the
        // sole place to check it.
        assertTrue(ShadowLog.getLogsForTag("TapImpl").stream().anyMatch(l -> l.msg.equals("share2Tap resultCode:0")));
    }
}
