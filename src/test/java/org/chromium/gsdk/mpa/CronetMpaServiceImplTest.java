/*
 * Tests CronetMpaServiceImpl through its callbacks: each callback appends a line to a queue, and
 * the test takes the lines in order, waiting up to five seconds for each. The MPA service is
 * replaced by ShadowGameSdkMpaServiceImpl, and EngineTestState.reset runs before each test so
 * GameQoS starts uninitialized.
 */
package org.chromium.gsdk.mpa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.gsdk.frameworks.baselib.network.http.cronet.mpa.IMpaService;
import com.melveren.gsdk.net.shadow.ShadowGameSdkMpaServiceImpl;
import com.welteren.sdk.qos.GameQoS;

import org.chromium.gsdk.engine.EngineTestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSdkMpaServiceImpl.class, instrumentedPackages = "com.melveren.gsdk.net.impl")
public class CronetMpaServiceImplTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final CronetMpaServiceImpl mpa = new CronetMpaServiceImpl();

    @Before
    public void setUp() {
        EngineTestState.reset();
    }

    private void register() {
        // Registering alone can bring the init callback, as the failure test shows, so it happens
        // before any init call.
        mpa.registerCallbacks((success, message) -> results.add("init " + success + " " + message),
                (success, message, address) -> results.add("address " + success + " " + message + " " + address),
                (success, message) -> results.add("stop " + success + " " + message));
    }

    private String next() throws InterruptedException {
        // Null after five seconds makes the following assertEquals fail, showing the expected
        // callback never came.
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void initSetAddressStartAndStop() throws InterruptedException {
        // GameQoS must be initialized first; without it creation fails, as the next test shows.
        GameQoS.init(Robolectric.buildActivity(Activity.class).get(), "dev-1", "1001", "sec");
        register();
        mpa.init(new ArrayList<>(Arrays.asList("h1", "h2")), new ArrayList<>(Arrays.asList("127.0.0.1")));
        // The init message counts each list: 2 hosts and 1 acceleration host.
        assertEquals("init true 2 hosts, 1 acceleration hosts", next());
        mpa.setAccAddress(Arrays.asList("127.0.0.2"), 1, "vid1", false);
        assertEquals("address true 127.0.0.2 vid1", next());
        mpa.start("vid1");
        // Starting twice queues nothing, since the next line taken is the stop.
        mpa.start("vid1");
        mpa.stop("vid1");
        assertEquals("stop true vid1", next());
        // A second stop of the same id is refused with a failure report.
        mpa.stop("vid1");
        assertEquals("stop false MPA service has stopped.", next());
    }

    @Test
    public void failedCreationReachesTheCallbackJustRegistered() throws InterruptedException {
        register();
        // Without GameQoS.init, creation fails, and the failure goes to the callbacks registered a
        // line earlier.
        assertEquals("init false Create MpaService Failed", next());
    }
}
