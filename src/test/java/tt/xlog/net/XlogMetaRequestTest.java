/*
 * Runs XlogMetaRequest against a local HttpServer whose address is passed through the
 * xlog.meta.url system property, checks the query string it sends, and checks that
 * MetaConfig.ready depends on the size of the answer body.
 */
package tt.xlog.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class XlogMetaRequestTest {
    private HttpServer server;
    private String query;

    /** A server on 127.0.0.1 that answers the meta request with a body of the given size. */
    private void serve(int bodySize) throws IOException {
        // Port 0 lets the system pick a free port, read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/r", exchange -> {
            query = exchange.getRequestURI().getQuery();
            // The declared length matches the zero-filled body written next.
            exchange.sendResponseHeaders(200, bodySize);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[bodySize]);
            }
        });
        server.start();
        System.setProperty("xlog.meta.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("xlog.meta.url");
    }

    @Test
    public void onlyAnAnswerOf37BytesMakesTheMetaReady() throws IOException {
        MetaConfig.appId = "1001";
        MetaConfig.deviceId = "dev-1";
        // MetaConfig is static, so its fields are set explicitly before the run.
        MetaConfig.ready = false;
        serve(36);
        new XlogMetaRequest(RuntimeEnvironment.getApplication(), "1001").run();
        // appId and deviceId from MetaConfig appear as aid and did.
        assertEquals("os=0&ver=1.4.171&m=2&app_ver=1.4.171&region=US&aid=1001&did=dev-1", query);
        // A 36-byte body leaves ready false; the 37-byte body below sets it.
        assertFalse(MetaConfig.ready);
        // Stopped here because the next serve replaces the field, and tearDown stops only the
        // latest server.
        server.stop(0);

        serve(37);
        new XlogMetaRequest(RuntimeEnvironment.getApplication(), "1001").run();
        assertTrue(MetaConfig.ready);
    }
}
