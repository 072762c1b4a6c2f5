/*
 * Exercises OAIDCollector against the id services that PhoneMaker.install sets up on the
 * Robolectric application for each maker, through both entry points. getOAIDAsync answers Unity by
 * calling either a success method or a failure method. getOAID returns the id, or an empty string
 * on any failure. async clears UnityPlayer.messages, starts the call and runs the main looper
 * until a message arrives, then returns it as "method:message". sync runs getOAID on a separate
 * single thread and keeps idling the main looper until that call finishes, so anything the call
 * waits for on the main looper can run. The failure cases are unsupported makers, blank ids,
 * limited ad tracking, refused binds and an SDK level below Q.
 */
package com.privotix.cndeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.android.id.impl.IdProviderImpl;
import com.dfjz.moba.host.PhoneMaker;
import com.heytap.openid.IOpenID;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class OAIDCollectorTest {

    private Application app;
    /** Unity's script thread: the sync call is made off the main thread, as Unity makes it. */
    private final ExecutorService unityThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The messages list is static, so messages from an earlier test would otherwise still be
        // there.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts a getOAID call that is still running, so it does not outlive the
        // test.
        unityThread.shutdownNow();
    }

    @Test
    public void eachMakerAnswersAsyncAndSync() throws Exception {
        for (String maker : Arrays.asList("Xiaomi", "HONOR", "HUAWEI", "OPPO", "vivo", "samsung", "Lenovo", "Meizu", "nubia")) {
            // install returns the id that this maker's service will hand out, which both calls
            // must then return.
            String oaid = PhoneMaker.install(app, maker);
            // The maker name is the assertion message, which shows which maker failed.
            assertEquals(maker, "OnOaid:" + oaid, async());
            assertEquals(maker, oaid, sync());
        }
    }

    @Test
    public void unsupportedDeviceFails() throws Exception {
        PhoneMaker.install(app, "robolectric");
        assertEquals("OnFail:OAIDCollector: device not supported", async());
        // The sync call reports failure as an empty string, never as error text.
        assertEquals("", sync());
        // A known maker whose id service is not installed is not supported either.
        ShadowBuild.setManufacturer("samsung");
        assertEquals("OnFail:OAIDCollector: device not supported", async());
    }

    @Test
    public void blankIdIsAnEmptyOaid() throws Exception {
        PhoneMaker.install(app, "Xiaomi");
        // An id made only of whitespace counts as empty.
        IdProviderImpl.oaid = "  ";
        assertEquals("OnFail:empty oaid returned", async());
        assertEquals("", sync());
    }

    @Test
    public void limitedAdTrackingFails() throws Exception {
        String oaid = PhoneMaker.install(app, "HONOR");
        // Info(oaid, true) turns on limited ad tracking while the id itself stays valid, and the
        // collector rejects it.
        com.hihonor.ads.identifier.AdvertisingIdClient.info = new com.hihonor.ads.identifier.AdvertisingIdClient.Info(oaid, true);
        assertEquals("OnFail:HonorOAID: ad tracking disabled by user", async());
        PhoneMaker.install(app, "HUAWEI");
        com.huawei.hms.ads.identifier.AdvertisingIdClient.info = new com.huawei.hms.ads.identifier.AdvertisingIdClient.Info(oaid, true);
        assertEquals("OnFail:HuaweiOAID: ad tracking disabled by user", async());
        // The sync call for this limited HUAWEI device also returns "".
        assertEquals("", sync());
    }

    @Test
    public void oppoAsksTheHeytapServiceFirst() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        final List<String> asked = new ArrayList<>();
        // The action and component that the collector is expected to start and bind for OPPO.
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                .setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
        // Binds this binder to the intent; getSerID records each set of arguments it receives and
        // returns an id with padding.
        PhoneMaker.service(app, intent, new IOpenID.Stub() {
            @Override
            public String getSerID(String pkgName, String sign, String type) {
                asked.add(pkgName + "|" + sign + "|" + type);
                return " heytap-oaid ";
            }
        });
        // The spaces around the returned id are trimmed away.
        assertEquals("OnOaid:heytap-oaid", async());
        // The call passes the app's package name, an empty signature and the type OUID, and it is
        // asked exactly once.
        assertEquals(Arrays.asList("com.dfjz.moba||OUID"), asked);
        // The service is started with the same action and component as well as bound.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(intent.getAction(), started.getAction());
        assertEquals(intent.getComponent(), started.getComponent());
        // After reading the id, the collector unbinds its connection.
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void refusedBindGivesEmpty() throws Exception {
        PhoneMaker.install(app, "samsung");
        // Makes bindService on this component fail, so no id can be read.
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService"));
        assertEquals("", sync());
        assertEquals("OnFail:SamsungOAID: empty result", async());
        // ServiceBinder unbinds even when the bind was refused.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void nubiaBelowAndroidQIsUnsupported() throws Exception {
        PhoneMaker.install(app, "nubia");
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT down to P, below Q. finally restores it because the static field is
        // shared with later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertEquals("OnFail:OAIDCollector: device not supported", async());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** getOAIDAsync, then the main looper runs until Unity gets a message; returns "method:message". */
    private String async() throws Exception {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        OAIDCollector.getOAIDAsync(app, "Go", "OnOaid", "OnFail");
        // A five-second deadline; when it passes, the method returns "no message" instead of
        // hanging.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (UnityPlayer.messages) {
                if (!UnityPlayer.messages.isEmpty()) {
                    String[] m = UnityPlayer.messages.get(0);
                    // Only the first message is used: m[1] is the method name and m[2] its
                    // argument, while the object name in m[0] is ignored.
                    return m[1] + ":" + m[2];
                }
            }
            idle();
        }
        return "no message";
    }

    /** getOAID on the Unity thread while the main looper runs. */
    private String sync() throws Exception {
        Future<String> result = unityThread.submit(() -> OAIDCollector.getOAID(app));
        // Each pass runs the main looper's pending tasks and then sleeps 5 ms until the future
        // completes.
        while (!result.isDone()) {
            idle();
        }
        // If getOAID threw, get rethrows it wrapped in an ExecutionException.
        return result.get();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }
}
