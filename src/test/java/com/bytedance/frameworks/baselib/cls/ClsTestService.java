/*
 * Starts one log collector and one library instance per class loader and shares them with every
 * test class. start must run before the other helpers, which use the port, settings file and
 * collector it sets. Each later start rewrites the served settings and sets status 200. It then
 * waits until the library has fetched the settings and reports itself enabled.
 */
package com.bytedance.frameworks.baselib.cls;

import static org.junit.Assert.fail;

import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.dfjz.moba.host.ClsCollector;
import com.melveren.gsdk.org.chromium.base.ContextUtils;

import org.chromium.gsdk.engine.GameSdkClsMonitorAdapter;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The library started once per class loader (its singletons live that long) through the game's
 * entry, against the local log service; the tests change the served settings and status.
 */
public final class ClsTestService {
    /**
     * Realtime only for rt_event at 1000 ms and base_sample 100; game_event is sampled in, and
     * melveren_api is off except for its rule on *.example.com under /api with http_code values
     * 200 and 299.
     */
    public static final String RT_SETTINGS = "\"enable\":1,\"base_sample\":100,\"common\":{\"update_interval\":1},"
            + "\"report\":{\"interval\":2},\"realtime_report\":{\"allow_list\":[\"rt_event\"],\"report_interval_ms\":1000},"
            + "\"sample\":{\"game_event\":{\"enable\":1},\"melveren_api\":{\"enable\":0,\"rules\":[{\"name\":\"r\","
            + "\"url_match\":{\"host_group\":[\"*.example.com\"],\"path_prefix\":[\"/api\"]},"
            + "\"http_code\":{\"operation\":4,\"value\":[200,299]}}]}}";
    /**
     * Its lines list grows as requests arrive; tests read it by index.
     */
    public static ClsCollector collector;
    private static File sSettings;
    private static int sPort;

    public static synchronized ClsCollector start(String configData) throws Exception {
        if (collector == null) {
            // Binding port 0 and closing the socket yields a free port for the collector to bind.
            try (ServerSocket socket = new ServerSocket(0)) {
                sPort = socket.getLocalPort();
            }
            sSettings = File.createTempFile("cls-settings", ".json");
            settings(configData);
            collector = ClsCollector.collector(sPort, sSettings.getPath(), 200);
            // The context must be set before initClsSdk, which reads it through ContextUtils.
            ContextUtils.initApplicationContext(RuntimeEnvironment.getApplication());
            String[] hosts = {"127.0.0.1:" + sPort};
            GameSdkClsMonitorAdapter.initClsSdk(new String[]{"1234", "moba", "chan", "1.0.0", "100", "987654321", "1.0", "42"},
                    hosts, hosts);
        }
        // Taken before the rewrite, so only a settings request made afterwards can match.
        int from = collector.lines.size();
        settings(configData);
        status(200);
        await(from, "GET /cls/settings/v1", 15000);
        // The fetched settings are applied off this thread, so enableCLsSdk is polled; after an
        // enable 0 test this waits for the switch back.
        for (long end = System.currentTimeMillis() + 15000;
             !ClsConfigManager.inst().enableCLsSdk() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        return collector;
    }

    public static void settings(String configData) throws Exception {
        // configData is bare JSON members: "\"enable\":0" becomes
        // {"msg":"ok","data":{"version":"t1","config_data":{"enable":0}}}.
        Files.write(sSettings.toPath(), ("{\"msg\":\"ok\",\"data\":{\"version\":\"t1\",\"config_data\":{" + configData + "}}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    public static void status(int status) throws Exception {
        ClsCollector.collector(sPort, sSettings.getPath(), status);
    }

    /** Index of the first line from `from` on that contains the text. */
    public static int await(int from, String text, long timeoutMs) throws Exception {
        // The do-while scans at least once, even with a zero timeout, then every 100 ms from
        // `from` to the current end.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (int i = from; i < collector.lines.size(); i++) {
                if (collector.lines.get(i).contains(text)) {
                    return i;
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        fail("the log service got no line with " + text);
        // fail throws, so this return is never reached.
        return -1;
    }

    /**
     * One scan without waiting, for checking that something did not arrive.
     */
    public static boolean received(int from, String text) {
        for (int i = from; i < collector.lines.size(); i++) {
            if (collector.lines.get(i).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A folder of the library, under the context it was started with. */
    public static File dir(String type, String sub) {
        // For example, dir("realtime", "flush") is files/cls/realtime/flush.
        return new File(ContextUtils.getApplicationContext().getFilesDir(), "cls/" + type + "/" + sub);
    }
}
