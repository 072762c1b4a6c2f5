/*
 * Drives the library's report side end to end through GameSdkClsMonitorAdapter and a few internal
 * classes, and checks every upload as the text lines that ClsTestService.collector records. The
 * tests run in name order and depend on each other. a_ relies on the settings fetch made at start,
 * and a2_ empties the realtime flush folder that b_ later expects to be empty. d_ and d2_ set the
 * collector's status back to 200, and f_ switches the library off, which the next setUp turns on
 * again. Each test notes the collector's line count first and searches only from there.
 */
package com.bytedance.frameworks.baselib.cls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.frameworks.baselib.cls.data.ClsDataCleaner;
import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsDataWrapper;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;
import com.bytedance.frameworks.baselib.cls.report.ClsReportLogReporter;
import com.bytedance.frameworks.baselib.cls.utils.ClsAppMonitor;
import com.melveren.gsdk.org.chromium.base.ContextUtils;

import org.chromium.gsdk.engine.GameSdkClsMonitorAdapter;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The report jobs through the game's entry against the local log service, in order: the library
 * is started once per class loader.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClsReportTest {
    /**
     * Init parameters in the order the settings request echoes them: index 0 is the aid, 2 the
     * channel, 3 the version_code, 4 the update_version_code, 5 the device_id and 7 the sdk_id
     * that report headers carry; ClsTestService.start passes the same values.
     */
    private static final String[] PARAMS = {"1234", "moba", "chan", "1.0.0", "100", "987654321", "1.0", "42"};
    /**
     * One unusable host, port 1 on the loopback address; it is only passed in the calls that a_
     * expects to return false.
     */
    private static final String[] HOSTS = {"127.0.0.1:1"};

    @Before
    public void setUp() throws Exception {
        // Before every test the served settings go back to RT_SETTINGS with status 200, and the
        // call waits until the library has fetched them and reports itself enabled, so no test
        // inherits the state that f_ or a failing-status test left.
        ClsTestService.start(ClsTestService.RT_SETTINGS);
    }

    @Test
    public void a_initFetchesCachesAndSharesSettings() throws Exception {
        // Each malformed call returns false: two parameters instead of eight, an empty host array,
        // and an aid that is not a number.
        assertFalse(GameSdkClsMonitorAdapter.initClsSdk(new String[]{"1234", "moba"}, HOSTS, HOSTS));
        assertFalse(GameSdkClsMonitorAdapter.initClsSdk(PARAMS, new String[0], HOSTS));
        String[] badAid = PARAMS.clone();
        badAid[0] = "x";
        assertFalse(GameSdkClsMonitorAdapter.initClsSdk(badAid, HOSTS, HOSTS));

        // Searched from index 0 because this request came from the first ClsTestService.start,
        // which may have run before this class.
        ClsTestService.await(0, "GET /cls/settings/v1?aid=1234&device_platform=android&version_code=1.0.0"
                + "&update_version_code=100&cls_sdk_version=1.0.6-fat&channel=chan&device_id=987654321", 10000);
        // cached in the main process prefs, and shared with other processes through the provider
        Context context = ContextUtils.getApplicationContext();
        // The provider's authority begins with the application's package name; column 1 of its
        // first row holds the config string.
        Uri uri = Uri.parse("content://com.dfjz.moba.cls.multiprocess/cls_config/string");
        // Polled every 100 ms for up to 5 s because the provider may not have the config yet;
        // shared stays null until a row comes back.
        long end = System.currentTimeMillis() + 5000;
        String shared = null;
        while (shared == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                shared = cursor.moveToFirst() ? cursor.getString(1) : null;
            }
        }
        assertTrue(shared, shared.contains("\"realtime_report\""));
        // The provider's string must equal the one cached under cls_config in the main-process
        // preferences.
        assertEquals(shared, context.getSharedPreferences("bd_cls_main_process_config", 0).getString("cls_config", null));
    }

    @Test
    public void a2_cleanerRemovesExpiredThenSurplusFiles() throws Exception {
        // before the first realtime log nothing else touches its folders
        File flush = ClsTestService.dir("realtime", "flush");
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        assertTrue(flush.mkdirs() || flush.isDirectory());
        long now = System.currentTimeMillis();
        // Names start with a time in milliseconds; 1000 lies far in the past, so this file counts
        // as expired.
        assertTrue(new File(flush, "1000_31_old.log").createNewFile());
        // Eighteen fresh files at times now to now+17, nineteen files in all.
        for (int i = 0; i < 18; i++) {
            assertTrue(new File(flush, (now + i) + "_31_" + i + ".log").createNewFile());
        }
        // Building the realtime cleaner starts its pass: the expired file should go first, leaving
        // 18, then the two oldest surplus files, leaving 16.
        ClsDataCleaner.Factory(ClsDataType.REALTIME, ContextUtils.getApplicationContext(),
                new DiskStorageHelper(ClsDataType.REALTIME), null, 0, 0);
        long end = System.currentTimeMillis() + 5000;
        // The cleaner works off the test thread, so the count is polled for up to 5 s.
        while (flush.list().length > 16 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        String[] left = flush.list();
        // Fresh names share one digit count and the "_31_" middle, so sorting the strings sorts
        // them by time.
        Arrays.sort(left);
        assertEquals(16, left.length);
        // now+2 coming first proves the surplus removal took the two oldest files, now and now+1.
        assertEquals((now + 2) + "_31_2.log", left[0]);
        // The folder is left empty; b_ checks it is empty again after its upload.
        for (File file : flush.listFiles()) {
            assertTrue(file.delete());
        }
    }

    @Test
    public void b_realtimeLogArrivesDecodedAndSampled() throws Exception {
        int from = ClsTestService.collector.lines.size();
        // rt_other is not in RT_SETTINGS' allow_list, so it must not be sent.
        GameSdkClsMonitorAdapter.sendClsLog("not allowed".getBytes(StandardCharsets.UTF_8), "rt_other", true);
        // 10 KiB plus one byte of zeros under an allowed type; the check after the post requires
        // that no record follows hello.
        GameSdkClsMonitorAdapter.sendClsLog(new byte[10 * 1024 + 1], "rt_event", true);
        GameSdkClsMonitorAdapter.sendClsLog("rt hello".getBytes(StandardCharsets.UTF_8), "rt_event", true);

        // The collector records the request line, then a header line, then one line per log; the
        // offsets below rely on that order.
        int post = ClsTestService.await(from, "POST /cls/log/realtime_collect?aid=1234&", 15000);
        String header = ClsTestService.collector.lines.get(post + 1);
        // A first attempt, so is_retry=false, and sdk_id from PARAMS[7].
        assertTrue(header, header.contains("is_retry=false") && header.contains("sdk_id=42"));
        String log = ClsTestService.collector.lines.get(post + 2);
        // The record arrives decoded: log_type, a cls_log_id of 28 hex digits (eight, sixteen
        // fixed ones, four), and the content text.
        assertTrue(log, log.matches(".*log_type=rt_event cls_log_id=[0-9a-f]{8}000000003ade68b1[0-9a-f]{4} .*content=rt hello"));
        // the id starts with the event time in seconds
        long seconds = Long.parseLong(log.replaceAll(".*cls_log_id=(\\w{8}).*", "$1"), 16);
        long eventTime = Long.parseLong(log.replaceAll(".*event_time=(\\d+).*", "$1"));
        assertEquals(eventTime / 1000, seconds);
        // No third log line: neither the unlisted type nor the oversized payload went out with
        // hello.
        assertFalse(ClsTestService.received(post + 3, "log_type="));
        Thread.sleep(500);
        // A successful post deletes its flush file.
        assertArrayEquals(new String[0], ClsTestService.dir("realtime", "flush").list());
    }

    @Test
    public void c_commonAndApiLogsArriveFiltered() throws Exception {
        int from = ClsTestService.collector.lines.size();
        // The host fits the rule's *.example.com group and the path its /api prefix.
        URI uri = URI.create("https://cdn.example.com/api/user");
        // melveren_api is disabled in the sample settings but has a rule with http_code values 200
        // and 299; of the calls with 500 and 200 as the third ApiFilter argument, only the 200 one
        // may arrive.
        Cls.reportMelveRenApiLog(new ApiFilter(uri, 0, 500, 10), "api 500".getBytes(StandardCharsets.UTF_8), "melveren_api");
        // A matching filter with a log type other than melveren_api must be dropped.
        Cls.reportMelveRenApiLog(new ApiFilter(uri, 0, 200, 10), "wrong type".getBytes(StandardCharsets.UTF_8), "game_event");
        Cls.reportMelveRenApiLog(new ApiFilter(uri, 0, 200, 10), "api 200".getBytes(StandardCharsets.UTF_8), "melveren_api");
        // false takes the common path, which posts to /cls/log/collect instead of
        // realtime_collect.
        GameSdkClsMonitorAdapter.sendClsLog("common hello".getBytes(StandardCharsets.UTF_8), "game_event", false);

        // The long timeout covers the common report interval; records arrive in the order given,
        // api first.
        int post = ClsTestService.await(from, "POST /cls/log/collect?aid=1234&", 75000);
        assertTrue(ClsTestService.collector.lines.get(post + 1).contains("base_sample=100"));
        String api = ClsTestService.collector.lines.get(post + 2);
        assertTrue(api, api.contains("log_type=melveren_api") && api.endsWith("content=api 200"));
        assertTrue(ClsTestService.collector.lines.get(post + 3).endsWith("content=common hello"));
        // Absence is checked over everything since this test began, not only this post.
        assertFalse(ClsTestService.received(from, "api 500"));
        assertFalse(ClsTestService.received(from, "wrong type"));
    }

    @Test
    public void d_failedReportIsRetriedWithFlag() throws Exception {
        int from = ClsTestService.collector.lines.size();
        // From here the collector answers every request with 500.
        ClsTestService.status(500);
        GameSdkClsMonitorAdapter.sendClsLog("retry me".getBytes(StandardCharsets.UTF_8), "rt_event", true);
        int failed = ClsTestService.await(from, "/cls/log/realtime_collect?aid=1234&", 15000);
        // The collector ends a request line with "-> " and the status it answered.
        assertTrue(ClsTestService.collector.lines.get(failed).endsWith("-> 500"));
        Thread.sleep(300);
        // The failed record is kept as one file in the realtime retry folder.
        assertEquals(1, ClsTestService.dir("realtime", "retry").list().length);

        ClsTestService.status(200);
        // Searching from failed+1 skips the failed request; the retried post's header carries
        // is_retry=true and its record follows on the next line.
        int retried = ClsTestService.await(failed + 1, "is_retry=true", 15000);
        assertTrue(ClsTestService.collector.lines.get(retried + 1).endsWith("content=retry me"));
        Thread.sleep(300);
        // A successful retry deletes its file.
        assertEquals(0, ClsTestService.dir("realtime", "retry").list().length);
    }

    @Test
    public void d2_retryFileIsDroppedAfterFiveAttempts() throws Exception {
        // a reporter with no waits between retries, on the local folder's retry/ that nothing else
        // reads; it never takes the local flush files, which the retrieve tests keep
        DiskStorageHelper helper = new DiskStorageHelper(ClsDataType.RETRIEVE) {
            @Override
            public synchronized File[] getFlushFileList() {
                return null;
            }
        };
        // Named like the library's own files, starting with the current time in milliseconds.
        File retry = new File(helper.getRetryDir(ContextUtils.getApplicationContext()), System.currentTimeMillis() + "_61_x.log");
        byte[] record = record("retry limit");
        // One record; totalBytes counts the 4-byte length plus the record, so a 30-byte record
        // gives 34.
        writeLocalFile(retry, 1, 4 + record.length, record.length, record);
        int from = ClsTestService.collector.lines.size();
        // Every attempt fails, so only the attempt limit removes the file.
        ClsTestService.status(500);
        startReporter(helper);

        long end = System.currentTimeMillis() + 10000;
        while (retry.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(retry.exists());
        // A pause so an attempt still in flight is recorded before counting.
        Thread.sleep(600);
        int attempts = 0;
        // Each attempt posts the record once, so the lines ending with its content count the
        // attempts.
        for (int i = from; i < ClsTestService.collector.lines.size(); i++) {
            attempts += ClsTestService.collector.lines.get(i).endsWith("content=retry limit") ? 1 : 0;
        }
        assertEquals(5, attempts);
        ClsTestService.status(200);
    }

    @Test
    public void d3_brokenFileIsDroppedAndTheNextOneSent() throws Exception {
        // files left by an earlier run: a record length of -1, a record fewer than declared, then
        // a good one; reported through a folder of the test's own
        File dir = java.nio.file.Files.createTempDirectory("cls-flush").toFile();
        DiskStorageHelper helper = new DiskStorageHelper(ClsDataType.RETRIEVE) {
            @Override
            public synchronized File[] getFlushFileList() {
                return dir.listFiles();
            }

            @Override
            public synchronized File[] getRetryFileList() {
                return null;
            }
        };
        long now = System.currentTimeMillis();
        byte[] lost = record("missing its second record");
        byte[] good = record("after the broken files");
        // a declares one record of length -1 and holds no bytes.
        writeLocalFile(new File(dir, now + "_31_a.log"), 1, 8, -1, new byte[0]);
        // b declares two records and the bytes of two, but holds only one.
        writeLocalFile(new File(dir, now + "_31_b.log"), 2, 2 * (4 + lost.length), lost.length, lost);
        writeLocalFile(new File(dir, now + "_31_c.log"), 1, 4 + good.length, good.length, good);
        int from = ClsTestService.collector.lines.size();
        startReporter(helper);

        // Reaching c's record shows that the reporter moved past both broken files.
        ClsTestService.await(from, "content=after the broken files", 10000);
        // b's one complete record is never sent: a broken file is dropped whole.
        assertFalse(ClsTestService.received(from, "missing its second record"));
        // All three files, the broken ones included, must end up deleted.
        for (long end = System.currentTimeMillis() + 5000; dir.list().length > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertArrayEquals(new String[0], dir.list());
    }

    /**
     * The serialized bytes of one record tagged t; writeLocalFile puts their length in front of
     * them.
     */
    private static byte[] record(String content) {
        return new ClsDataWrapper(content.getBytes(StandardCharsets.UTF_8), "t", ClsDataType.RETRIEVE, null).serializedData();
    }

    /** A file in the local (retrieve) layout: header, then one record's length and bytes. */
    private static void writeLocalFile(File file, int count, int totalBytes, int length, byte[] record) throws Exception {
        // The short 2086 comes first, then the logs' start and end times (fixed at 1 and 2), the
        // record count, the total record bytes and the first record's length, all big-endian as
        // DataOutputStream writes them.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(2086);
            out.writeLong(1);
            out.writeLong(2);
            out.writeInt(count);
            out.writeInt(totalBytes);
            out.writeInt(length);
            out.write(record);
        }
    }

    /** A reporter with no waits between retries, on the given folders only. */
    private static void startReporter(DiskStorageHelper helper) {
        // An all-zero wait array, so retries follow at once; it posts to /cls/log/collect, and the
        // empty onServerConfigChanged ignores settings answers.
        new ClsReportLogReporter(ContextUtils.getApplicationContext(), helper, 200, 1, null, ClsDataType.RETRIEVE,
                "/cls/log/collect", 1 << 20, new int[]{0, 0, 0, 0, 0, 0}, 10000, 900000) {
            @Override
            public void onServerConfigChanged(JSONObject config) {
            }
        }.startReportTimer();
    }

    @Test
    public void e_backgroundFlagFollowsTheApp() throws Exception {
        int from = ClsTestService.collector.lines.size();
        // Stopping the activity marks the app as in the background, which the next realtime header
        // must carry.
        ClsAppMonitor.inst().onActivityStopped(null);
        GameSdkClsMonitorAdapter.sendClsLog("in background".getBytes(StandardCharsets.UTF_8), "rt_event", true);
        int post = ClsTestService.await(from, "/cls/log/realtime_collect?aid=1234&", 15000);
        assertTrue(ClsTestService.collector.lines.get(post + 1).contains("is_background=true"));

        ClsAppMonitor.inst().onActivityStarted(null);
        GameSdkClsMonitorAdapter.sendClsLog("in foreground".getBytes(StandardCharsets.UTF_8), "rt_event", true);
        // Searching from post+1 skips the first post.
        post = ClsTestService.await(post + 1, "/cls/log/realtime_collect?aid=1234&", 15000);
        assertTrue(ClsTestService.collector.lines.get(post + 1).contains("is_background=false"));
    }

    @Test
    public void f_enableZeroWipesTheFolders() throws Exception {
        int from = ClsTestService.collector.lines.size();
        // enable 0 turns reporting off once the library fetches it; update_interval 1 keeps the
        // refetches frequent.
        ClsTestService.settings("\"enable\":0,\"common\":{\"update_interval\":1}");
        ClsTestService.await(from, "GET /cls/settings/v1", 5000);
        // reporting has stopped; the next settings answer wipes what is left
        File flush = new File(ClsTestService.dir("common", "flush"), "1000_31_x.log");
        File retry = new File(ClsTestService.dir("realtime", "retry"), "1000_61_x.log");
        assertTrue(flush.createNewFile() && retry.createNewFile());
        long end = System.currentTimeMillis() + 5000;
        // Both planted files must be deleted by the next settings answer within 5 s.
        while ((flush.exists() || retry.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(flush.exists() || retry.exists());

        // With the library off, a realtime log must not arrive within 2.5 s, over twice the 1000
        // ms realtime interval; the next setUp turns reporting back on.
        GameSdkClsMonitorAdapter.sendClsLog("after enable 0".getBytes(StandardCharsets.UTF_8), "rt_event", true);
        Thread.sleep(2500);
        assertFalse(ClsTestService.received(from, "after enable 0"));
    }
}
