package com.welteren.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.apm.insight.CrashType;
import com.apm.insight.MonitorCrash;
import com.privotix.unityplugin.Utile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class APMTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        CrashMgr.SetCrashInstance(null);
    }

    @Test
    public void initStartsMonitoringWithTheResourceValues() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "did-1");
        APM apm = new APM();

        apm.init(app, "ignored", true, "store", "100");

        MonitorCrash.Config config = monitor(apm).config;
        assertEquals("10001", config.appId);
        assertEquals("local-apm-token", config.token);
        assertEquals(100, config.versionCode);
        assertEquals("1.0", config.versionName);
        assertEquals("store", config.channel);
        assertEquals("did-1", config.dynamicParams.getDid());
        assertEquals("0", config.dynamicParams.getUserId());
        assertSame(apm, CrashMgr.GetCrashInstance());
    }

    @Test
    public void savedSettingsApplyAtTheNextInit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new APM().initConfig(activity, "{\"apm_appId\":\"42\",\"apm_token\":\"tk\",\"userId\":\"u1\"}");
        APM apm = new APM();
        apm.init(app, "ignored", false, "store", "1");
        assertEquals("42", monitor(apm).config.appId);
        assertEquals("tk", monitor(apm).config.token);
        assertEquals("u1", monitor(apm).config.dynamicParams.getUserId());

        // without apm_appId the next init falls back to the resource
        new APM().initConfig(activity, "{\"userId\":\"u2\"}");
        apm = new APM();
        apm.init(app, "ignored", false, "store", "1");
        assertEquals("10001", monitor(apm).config.appId);
        assertEquals("local-apm-token", monitor(apm).config.token);
    }

    @Test
    public void crashesAreWrittenToTheCacheFolder() throws Exception {
        APM apm = new APM();
        apm.init(app, "ignored", false, "store", "1");
        File folder = new File(Utile.GetCacheDir(app, "ML-Logcats"));

        Thread crash = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("boom");
            }
        });
        crash.start();
        crash.join();
        assertEquals("stackTrace: \njava.lang.RuntimeException: boom", read(new File(folder, "ML-UncaughtException.temp")));

        monitor(apm).report(CrashType.ANR, "main stack", Thread.currentThread());
        assertEquals("anrTrace: \nmain stack", read(new File(folder, "ML-ANR.temp")));
    }

    @Test
    public void disabledRegistersNothing() {
        APM first = new APM();
        first.init(app, "ignored", false, "store", "1");
        first.setEnable(false);
        CrashMgr.SetCrashInstance(null);

        APM apm = new APM();
        apm.init(app, "ignored", false, "store", "1");

        assertFalse(apm.isEnable());
        assertNull(monitor(apm));
        assertNull(CrashMgr.GetCrashInstance());
    }

    @Test
    public void addTagsTagsEachKey() {
        APM apm = new APM();
        apm.init(app, "ignored", false, "store", "1");

        apm.addTags("{\"lv\":3,\"server\":\"s1\"}");

        assertEquals("3", monitor(apm).tags.get("lv"));
        assertEquals("s1", monitor(apm).tags.get("server"));
        assertEquals(2, monitor(apm).tags.size());
    }

    private static MonitorCrash monitor(APM apm) {
        return ReflectionHelpers.getField(apm, "mMonitorCrash");
    }

    private static String read(File file) throws Exception {
        // written on a thread of its own, in one write
        for (int i = 0; i < 500 && file.length() == 0; i++) {
            Thread.sleep(10);
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
