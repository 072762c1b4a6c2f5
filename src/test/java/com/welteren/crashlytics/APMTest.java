/*
 * Tests APM, which starts crash monitoring through MonitorCrash and registers itself with
 * CrashMgr. The tests read back the config that MonitorCrash.init logs under the "MonitorCrash"
 * tag, and reach the private mMonitorCrash field and CrashMgr's static instance by reflection.
 * Settings saved by initConfig from a JSON string take effect only at the next init. A disabled
 * state carries over to a later instance, whose init then registers nothing. Crash and ANR traces
 * end up as temp files in the "ML-Logcats" cache folder.
 */
package com.welteren.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APMTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // CrashMgr holds a single static instance. Clearing it means assertSame and assertNull see
        // only this test's registration.
        CrashMgr.SetCrashInstance(null);
    }

    @Test
    public void initStartsMonitoringWithTheResourceValues() {
        // The ANDROID_ID set here appears as did in the logged config.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "did-1");
        APM apm = new APM();

        // The logged config takes channel "store" and versionCode "100" from the arguments, and
        // appId and token from resources; the second argument does not appear in it.
        apm.init(app, "ignored", true, "store", "100");

        assertEquals("appId=10001 token=local-apm-token versionCode=100 versionName=1.0 channel=store did=did-1 userId=0"
                + " debug=false autoStart=true", lastInit());
        assertSame(apm, crashInstance());
    }

    @Test
    public void savedSettingsApplyAtTheNextInit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Settings saved with initConfig are not applied to any running instance; they show up
        // only in the config of the next init.
        new APM().initConfig(activity, "{\"apm_appId\":\"42\",\"apm_token\":\"tk\",\"userId\":\"u1\"}");
        APM apm = new APM();
        apm.init(app, "ignored", false, "store", "1");
        assertTrue(lastInit(), lastInit().startsWith("appId=42 token=tk ") && lastInit().contains(" userId=u1 "));

        // without apm_appId the next init falls back to the resource
        new APM().initConfig(activity, "{\"userId\":\"u2\"}");
        apm = new APM();
        apm.init(app, "ignored", false, "store", "1");
        assertTrue(lastInit(), lastInit().startsWith("appId=10001 token=local-apm-token "));
    }

    @Test
    public void crashesAreWrittenToTheCacheFolder() throws Exception {
        APM apm = new APM();
        apm.init(app, "ignored", false, "store", "1");
        File folder = new File(Utile.GetCacheDir(app, "ML-Logcats"));

        // A throw on a separate thread goes to the uncaught-exception handling that APM installed,
        // which writes the trace file.
        Thread crash = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("boom");
            }
        });
        crash.start();
        // join only waits for the thread to end. The file may still be written afterwards, which
        // is why read() polls.
        crash.join();
        assertEquals("stackTrace: \njava.lang.RuntimeException: boom", read(new File(folder, "ML-UncaughtException.temp")));

        // ANR reports go through the monitor's report call and are written to "ML-ANR.temp" with
        // an "anrTrace" prefix.
        monitor(apm).report(CrashType.ANR, "main stack", Thread.currentThread());
        assertEquals("anrTrace: \nmain stack", read(new File(folder, "ML-ANR.temp")));
    }

    @Test
    public void disabledRegistersNothing() {
        APM first = new APM();
        first.init(app, "ignored", false, "store", "1");
        first.setEnable(false);
        // Clears the first instance's registration, so the assertNull below reflects only the
        // second init.
        CrashMgr.SetCrashInstance(null);

        APM apm = new APM();
        apm.init(app, "ignored", false, "store", "1");

        assertFalse(apm.isEnable());
        // A null monitor shows that init skipped monitoring entirely once disabled.
        assertNull(monitor(apm));
        assertNull(crashInstance());
    }

    @Test
    public void addTagsTagsEachKey() {
        APM apm = new APM();
        apm.init(app, "ignored", false, "store", "1");

        // Each key of the JSON object becomes its own tag, logged as key=value. The number 3 is
        // logged as "3".
        apm.addTags("{\"lv\":3,\"server\":\"s1\"}");

        assertEquals(Arrays.asList("lv=3", "server=s1"), logs("addTags, "));
    }

    private static MonitorCrash monitor(APM apm) {
        return ReflectionHelpers.getField(apm, "mMonitorCrash");
    }

    /** The stand-in's log messages that start with prefix, without the prefix. */
    private static List<String> logs(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MonitorCrash")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /** The config of the last MonitorCrash.init, as the stand-in logs it. */
    private static String lastInit() {
        List<String> inits = logs("init, ");
        // The newest init wins, because savedSettingsApplyAtTheNextInit calls init twice.
        return inits.get(inits.size() - 1);
    }

    private static ICrash crashInstance() {
        return ReflectionHelpers.getStaticField(CrashMgr.class, "sCrashInstance");
    }

    private static String read(File file) throws Exception {
        // written on a thread of its own, in one write
        for (int i = 0; i < 500 && file.length() == 0; i++) {
            Thread.sleep(10);
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
