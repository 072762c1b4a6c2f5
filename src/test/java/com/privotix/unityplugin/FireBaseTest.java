/*
 * Tests FireBase, the static helper that sets up Firebase from google-services values, forwards
 * analytics events and consent, and reports to Unity. reset clears FireBase's static fields, the
 * FirebaseAnalytics singleton and the FirebaseApp list so each test starts uninitialised, then
 * turns on AppInfo debug mode; debugOff turns it off again. Results come from log lines of the
 * Firebase classes, which logs filters by tag and prefix. The tests cover reading the config,
 * including config that lacks a database URL, events before and after init, consent cached until
 * init, the app instance id or its failure, and notification launch extras passed to
 * logNotificationOpen.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FireBaseTest {
    /**
     * The folder holds the generated asset zip and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // FireBase and Firebase keep their state in static fields that survive between tests, so
        // an earlier init would hide what each test checks.
        ReflectionHelpers.setStaticField(FireBase.class, "mFirebaseAnalytics", null);
        ReflectionHelpers.setStaticField(FireBase.class, "consentMap", null);
        ReflectionHelpers.setStaticField(FireBase.class, "GcmSenderId", null);
        // The parameter map is cleared in place rather than replaced.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FireBase.class, "mInitParameters").clear();
        ReflectionHelpers.setStaticField(FirebaseAnalytics.class, "instance", null);
        ReflectionHelpers.<List<?>>getStaticField(FirebaseApp.class, "apps").clear();
        UnityPlayer.messages.clear();
        ReflectionHelpers.setStaticField(AppInfo.class, "sDebugMode", true);
    }

    @After
    public void debugOff() {
        // Restores the default so later test classes do not run in debug mode.
        ReflectionHelpers.setStaticField(AppInfo.class, "sDebugMode", false);
    }

    @Test
    public void initReadsGoogleServicesIntoTheAppAndGetValue() {
        // The config comes from the application's own resources.
        FireBase.FireBaseInit(app);

        assertEquals("moba-local-test", FireBase.GetValue("ProjectId"));
        assertEquals("made-up-api-key-for-local-runs", FireBase.GetValue("ApiKey"));
        assertEquals("1:123456789012:android:0123456789abcdef", FireBase.GetValue("ApplicationId"));
        assertEquals("https://moba-local-test.firebaseio.com", FireBase.GetValue("DatabaseUrl"));
        assertEquals("123456789012", FireBase.GetValue("GcmSenderId"));
        assertEquals("moba-local-test.appspot.com", FireBase.GetValue("StorageBucket"));
        // An unknown key returns "" and not null.
        assertEquals("", FireBase.GetValue("Unknown"));
        assertEquals(1, FirebaseApp.getApps(app).size());
        // The options passed to initializeApp are logged as text; get(0) is the single init in
        // this test.
        String options = logs("FirebaseApp", "initializeApp, ").get(0);
        assertTrue(options, options.contains("apiKey=made-up-api-key-for-local-runs,") && options.contains("projectId=moba-local-test}"));
    }

    @Test
    public void missingFirebaseUrlStopsTheFill() throws Exception {
        // Builds a zip holding only assets/google-services.json, which has a project number, id,
        // bucket, app id and API key but no firebase_url.
        File apk = tmp.newFile("assets.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/google-services.json"));
        zip.write(("{\"project_info\":{\"project_number\":\"42\",\"project_id\":\"p\",\"storage_bucket\":\"b\"},"
                + "\"client\":[{\"client_info\":{\"mobilesdk_app_id\":\"a\"},\"api_key\":[{\"current_key\":\"k\"}]}]}").getBytes("UTF-8"));
        zip.close();
        // A new AssetManager is created by reflection and pointed at the zip with addAssetPath, so
        // the resources below read their assets from that file.
        AssetManager assets = AssetManager.class.newInstance();
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        final Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // Only getResources is overridden; everything else comes from the application.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };

        FireBase.FireBaseInit(context);

        assertEquals("p", FireBase.GetValue("ProjectId"));
        assertEquals("a", FireBase.GetValue("ApplicationId"));
        // DatabaseUrl, GcmSenderId and StorageBucket all stay empty even though project_number and
        // storage_bucket are present. The fill stops at the missing URL, so later values are never
        // copied.
        assertEquals("", FireBase.GetValue("DatabaseUrl"));
        assertEquals("", FireBase.GetValue("GcmSenderId"));
        assertEquals("", FireBase.GetValue("StorageBucket"));
        // The options given to Firebase carry no sender id either.
        assertTrue(logs("FirebaseApp", "initializeApp, ").get(0).contains("gcmSenderId=null,"));
    }

    @Test
    public void eventsReachAnalytics() {
        FireBase.FireBaseInit(app);
        HashMap<String, Object> event = new HashMap<>();
        event.put("body", "purchase");
        event.put("type", "gold");
        event.put("value", "100");

        // SetlogEventNewTest logs an event with no parameters, which shows up as "level_up {}".
        FireBase.SetlogEventNewTest("level_up");
        FireBase.FirebaseSetlogEvent(event);

        List<String> events = logs("FirebaseAnalytics", "logEvent: ");
        assertEquals(2, events.size());
        assertEquals("level_up {}", events.get(0));
        // The "body" entry becomes the event name, and the other entries become its parameters.
        assertTrue(events.get(1), events.get(1).startsWith("purchase "));
        assertTrue(events.get(1), events.get(1).contains("type=gold") && events.get(1).contains("value=100"));
    }

    @Test
    public void eventsBeforeInitAreDropped() {
        FireBase.SetlogEventNewTest("early");
        FireBase.FirebaseSetlogEvent(new HashMap<String, Object>());

        assertTrue(logs("FirebaseAnalytics", "logEvent: ").isEmpty());
        // Each dropped call logs that analytics is null and does not throw.
        assertTrue(logged("SetlogEventNewTest, FirebaseAnalytics is null"));
        assertTrue(logged("FirebaseSetlogEvent, FirebaseAnalytics is null"));
    }

    @Test
    public void consentIsCachedUntilInitThenAppliedAtOnce() {
        // Before init the consent is only cached, so nothing is set yet.
        FireBase.SetCollectionEnabled(false);
        assertTrue(logs("FirebaseAnalytics", "setConsent: ").isEmpty());

        FireBase.FireBaseInit(app);
        // Disabling collection denies all four consent types.
        String denied = "{AD_STORAGE=DENIED, ANALYTICS_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}";
        // Init applies the cached consent once and then sets collection to false.
        assertEquals(Arrays.asList(denied), logs("FirebaseAnalytics", "setConsent: "));
        assertEquals(Arrays.asList("false"), logs("FirebaseAnalytics", "setAnalyticsCollectionEnabled: "));

        FireBase.SetCollectionEnabled(true);
        // After init, a change is applied straight away: every type becomes GRANTED and collection
        // becomes true.
        assertEquals(Arrays.asList(denied, denied.replace("DENIED", "GRANTED")), logs("FirebaseAnalytics", "setConsent: "));
        assertEquals(Arrays.asList("false", "true"), logs("FirebaseAnalytics", "setAnalyticsCollectionEnabled: "));
    }

    @Test
    public void appInstanceIdGoesToUnity() {
        FireBase.GetAppInstanceId(app, "Obj");
        // Idling the main looper delivers the task's completion to FireBase.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the same id from the task for comparison.
        String id = FirebaseAnalytics.getInstance(app).getAppInstanceId().getResult();
        assertEquals(1, UnityPlayer.messages.size());
        String[] message = UnityPlayer.messages.get(0);
        // The message goes to the given object's OnFirebaseAppInstanceId method, with the id as
        // its argument.
        assertEquals("Obj|OnFirebaseAppInstanceId|" + id, message[0] + "|" + message[1] + "|" + message[2]);
    }

    /** A device whose Play services cannot give the app instance id. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowNoAppInstanceId {
        @Implementation
        protected Task<String> getAppInstanceId() {
            // A task with a null result and an exception, so completion sees a failure.
            return new Task<String>(null, new IllegalStateException("no app instance id"));
        }
    }

    /**
     * instrumentedPackages lets this shadow replace FirebaseAnalytics.getAppInstanceId.
     */
    @Test
    @Config(shadows = ShadowNoAppInstanceId.class, instrumentedPackages = "com.google.firebase.analytics")
    public void failedAppInstanceIdIsLoggedNotThrown() {
        FireBase.GetAppInstanceId(app, "Obj");
        shadowOf(Looper.getMainLooper()).idle();

        // No message reaches Unity; the exception is only logged.
        assertTrue(UnityPlayer.messages.isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("GetAppInstanceId, onComplete, Exception: ")));
    }

    @Test
    public void notificationLaunchExtrasReachLogNotificationOpen() throws Exception {
        // gcm.n.analytics_data marks the launch as coming from a notification, and google.c.a.m_l
        // is one of its analytics extras.
        Intent launch = new Intent(app, MobaGameUnityActivity.class)
                .putExtra("gcm.n.analytics_data", "x").putExtra("google.c.a.m_l", "sale");
        ActivityController<MobaGameUnityActivity> controller = Robolectric.buildActivity(MobaGameUnityActivity.class, launch).setup();

        // Init with the activity reads its launch intent and logs the notification open.
        FireBase.FireBaseInit(controller.get());

        List<String> opens = logs("MessagingAnalytics", "logNotificationOpen: ");
        assertEquals(1, opens.size());
        // The sender id is added as from, google.c.a.e=1 is added, and the launch extra is passed
        // through.
        assertTrue(opens.get(0), opens.get(0).contains("from=123456789012") && opens.get(0).contains("google.c.a.m_l=sale")
                && opens.get(0).contains("google.c.a.e=1"));
        // The saved launch extras do not keep the notification's analytics key.
        assertFalse(Utile.readFromFile(app, "LaunchExtras").contains("gcm.n.analytics_data"));

        // a notification tapped while the game runs
        controller.newIntent(new Intent(app, MobaGameUnityActivity.class).putExtra("gcm.n.analytics_data", "y"));
        FireBase.logNotificationOpen(controller.get());
        opens = logs("MessagingAnalytics", "logNotificationOpen: ");
        assertEquals(2, opens.size());
        // The second open carries only the new intent's extras, not those of the launch.
        assertFalse(opens.get(1), opens.get(1).contains("google.c.a.m_l"));
    }

    /** The messages the stand-in logged under this tag that start with prefix, without the prefix. */
    private static List<String> logs(String tag, String prefix) {
        // The prefix is stripped so assertions compare only the rest of the message.
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    private static boolean logged(String msg) {
        // Unlike logs, this searches every tag for an exact message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
