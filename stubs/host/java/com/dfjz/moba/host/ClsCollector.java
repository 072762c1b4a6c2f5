// Stand-in for the CLS log service: an HTTPS server on 127.0.0.1 that serves settings and retrieve tasks and prints each upload decoded.
package com.dfjz.moba.host;

import com.bytedance.frameworks.baselib.cls.proto.EncryptData;
import com.bytedance.frameworks.baselib.cls.proto.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import mnet.cls.okio.ByteString;

/**
 * `collector PORT SETTINGS_FILE [STATUS]` starts it (a repeated line for the same port changes the
 * settings file and the status of the collect answers); `task(id, from, to)` makes it hand out a
 * retrieve task. The certificate is made at start with keytool and trusted by this JVM.
 */
public class ClsCollector {
    private static final Map<Integer, ClsCollector> sRunning = new HashMap<>();
    /** The `data` of the /cls/retrieve answers and of the collect answers (a probe). */
    private static volatile String sTaskData = "{}";
    private static SSLContext sSslContext;

    /** Every line printed, for tests. */
    public final List<String> lines = new CopyOnWriteArrayList<>();
    private final HttpsServer mServer;
    private volatile String mSettingsFile;
    private volatile int mStatus;

    public static synchronized ClsCollector collector(int port, String settingsFile, int status) throws Exception {
        ClsCollector collector = sRunning.get(port);
        if (collector == null) {
            collector = new ClsCollector(port);
            sRunning.put(port, collector);
        }
        collector.mSettingsFile = settingsFile;
        collector.mStatus = status;
        return collector;
    }

    /**
     * A task created now whose window runs from `from` to `to` seconds from now; served until the
     * next call. Returns the task as the push payload.
     */
    public static byte[] task(long id, int from, int to) {
        long now = System.currentTimeMillis();
        sTaskData = "{\"retrieve_task\":{\"task_id\":" + id + ",\"create_time\":" + now + ",\"timeout\":600,\"start_time\":"
                + (now / 1000 + from) + ",\"end_time\":" + (now / 1000 + to) + "}}";
        return sTaskData.getBytes(StandardCharsets.UTF_8);
    }

    private ClsCollector(int port) throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Throwable t) {
                say(t.toString());
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        mServer.start();
        say("listening on https://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        int status = 200;
        String answer;
        if (path.equals("/cls/settings/v1")) {
            answer = new String(Files.readAllBytes(Paths.get(mSettingsFile)), StandardCharsets.UTF_8);
        } else if (path.equals("/cls/retrieve")) {
            answer = "{\"msg\":\"ok\",\"data\":" + sTaskData + "}";
        } else if (path.startsWith("/cls/log/")) {
            status = mStatus;
            answer = "{\"request_id\":\"r\",\"message\":\"ok\",\"data\":" + sTaskData + "}";
        } else {
            status = 404;
            answer = "";
        }
        List<String> said = new ArrayList<>();
        said.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        if (body.length > 0) {
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("content-encoding"))) {
                body = gunzip(body);
            }
            decode(Request.ADAPTER.decode(body), said);
        }
        say(said);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
    }

    /** Each record is encrypt(gzip(EncryptData)); the encryptor stand-in leaves the bytes as they are. */
    private static void decode(Request request, List<String> said) throws Exception {
        said.add("  " + request.header);
        List<ByteString> data = request.data;
        for (ByteString record : data) {
            EncryptData log = EncryptData.ADAPTER.decode(gunzip(record.toByteArray()));
            said.add("  log_type=" + log.log_type + " cls_log_id=" + log.cls_log_id + " event_time="
                    + log.event_time + " settings_version=" + (log.client_config == null ? null : log.client_config.settings_version)
                    + " content=" + log.content.utf8());
        }
    }

    private void say(String line) {
        say(Collections.singletonList(line));
    }

    /** The lines of one exchange stay together. */
    private void say(List<String> said) {
        for (String line : said) {
            System.out.println("collector: " + line);
        }
        lines.addAll(said);
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        return read(new GZIPInputStream(new java.io.ByteArrayInputStream(data)));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A key pair for 127.0.0.1 made by keytool; the JVM's https connections trust its certificate. */
    private static synchronized SSLContext sslContext() throws Exception {
        if (sSslContext != null) {
            return sSslContext;
        }
        File dir = Files.createTempDirectory("cls-collector").toFile();
        File store = new File(dir, "collector.p12");
        char[] password = "collector".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "collector", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "collector", "-keypass", "collector").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        dir.delete();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("collector", keys.getCertificate("collector"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
        tmf.init(trusted);
        // The JDK's own TLS, whatever provider the test environment puts first.
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        sSslContext = context;
        return context;
    }
}
