/*
 * Checks AttributionHelper. It reads a HumeSDK extra for the app's own APK path on a thread named
 * "attribution-reader" and caches it in the shared preferences file sp_attribution_cache under
 * key_attribution_ex. read starts init and joins that thread, so the assertions see its result. A
 * non-empty extra is trimmed, cached and returned, while an extra of "{}" leaves the cached value
 * as it was.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void extraOfThisApkIsReadAndCached() throws Exception {
        // The extra is padded with spaces, and both the returned and the cached values are
        // expected trimmed.
        HumeSDK.setExtra(app.getPackageCodePath(), " {\"ch\":\"store_a\"} ");

        read();

        assertEquals("{\"ch\":\"store_a\"}", AttributionHelper.getAttributionEx());
        assertEquals("{\"ch\":\"store_a\"}", app.getSharedPreferences("sp_attribution_cache", Context.MODE_PRIVATE)
                .getString("key_attribution_ex", null));
    }

    @Test
    public void emptyExtraKeepsTheCachedValue() throws Exception {
        app.getSharedPreferences("sp_attribution_cache", Context.MODE_PRIVATE).edit()
                .putString("key_attribution_ex", "cached").commit();
        HumeSDK.setExtra(app.getPackageCodePath(), "{}");

        read();

        assertEquals("cached", AttributionHelper.getAttributionEx());
    }

    private void read() throws InterruptedException {
        AttributionHelper.init(app);
        // The thread is found by name because init returns no handle; each match is joined for up
        // to five seconds. If the thread has already ended, it is not listed and nothing is
        // joined.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("attribution-reader")) {
                thread.join(5000);
            }
        }
    }
}
