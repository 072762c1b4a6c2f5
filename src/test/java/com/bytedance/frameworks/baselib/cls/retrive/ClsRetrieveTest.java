/*
 * Checks local logs and retrieve tasks against the shared collector. Logs written through ClsLog
 * stay in the local flush folder and are uploaded only when a task asks for them. The task may
 * come from the library's polling, from a push, or from a report answer. The tests run in name
 * order and depend on each other: task ids rise from 7 so each is newer than the last, and e_
 * expects the flush files that earlier tests left.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.frameworks.baselib.cls.ClsLog;
import com.bytedance.frameworks.baselib.cls.ClsLogConfig;
import com.bytedance.frameworks.baselib.cls.ClsTestService;
import com.dfjz.moba.host.ClsCollector;
import com.melveren.gsdk.org.chromium.base.ContextUtils;

import org.chromium.gsdk.engine.GameSdkClsMonitorAdapter;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local logs and retrieve tasks against the local log service, in order: the library is started
 * once per class loader. No realtime log is sent here (ClsReportTest cleans that folder first).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClsRetrieveTest {
    /**
     * The shared collector's received lines.
     */
    private List<String> lines;

    @Before
    public void setUp() throws Exception {
        lines = ClsTestService.start(ClsTestService.RT_SETTINGS).lines;
        ClsLog.init(new ClsLogConfig.Builder(ContextUtils.getApplicationContext()).build());
        // writes before the queued init has finished are dropped
        AtomicBoolean inited = ReflectionHelpers.getStaticField(ClsLog.class, "sInited");
        for (long end = System.currentTimeMillis() + 10000; !inited.get() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
    }

    @Test
    public void a_polledTaskUploadsTheLocalLogsAndIsKept() throws Exception {
        int from = lines.size();
        long written = System.currentTimeMillis();
        ClsLog.writeStringWithTag("one", "game");
        ClsLog.writeStringWithTag("two", "game");
        // Offers task 7, with window arguments -30 and 30, to the library's polls.
        ClsCollector.task(7, -30, 30);

        // Mode 3 marks a polled task; b_ expects 1 for a pushed task and d_ expects 2 for one
        // found in a report answer.
        int post = ClsTestService.await(from, "retrieve_task_id=7, retrieve_task_mode=3", 70000);
        assertTrue(ClsTestService.received(from, "GET /cls/retrieve?task_id="));
        // The line before the header is the upload request, whose query carries the task id.
        assertTrue(lines.get(post - 1).contains("/cls/log/retrieve_collect?aid=1234&") && lines.get(post - 1).contains("&retrieve_task_id=7"));
        assertTrue(lines.get(post + 1).endsWith("content=one"));
        assertTrue(lines.get(post + 2).endsWith("content=two"));
        // The last task id is kept in main-process preferences; c_ relies on it to refuse older
        // tasks.
        assertEquals("7", ContextUtils.getApplicationContext().getSharedPreferences("bd_cls_main_process_config", 0)
                .getString("cls_retrieve_task_id", null));

        // the flushed file keeps the time range of its logs
        File[] flushed = ClsTestService.dir("local", "flush").listFiles();
        assertEquals(1, flushed.length);
        // After the 2086 short come the earliest and latest log times, which must bracket the
        // writes, then the record count.
        try (DataInputStream in = new DataInputStream(new FileInputStream(flushed[0]))) {
            assertEquals(2086, in.readShort());
            long start = in.readLong();
            long end = in.readLong();
            assertTrue(start >= written && start <= end && end <= System.currentTimeMillis());
            assertEquals(2, in.readInt());
        }
    }

    @Test
    public void b_pushedTaskUploadsOnlyItsWindowOnce() throws Exception {
        // The pause puts the earlier logs outside task 8's window of -1 to 1, so only "three" may
        // be sent.
        Thread.sleep(2000);
        int from = lines.size();
        ClsLog.writeStringWithTag("three", "game");
        // task returns the task's JSON bytes, which are pushed directly.
        byte[] task = ClsCollector.task(8, -1, 1);
        ClsLog.handleCLSFrontierMessage(task, Collections.emptyMap(), false);

        int post = ClsTestService.await(from, "retrieve_task_id=8, retrieve_task_mode=1", 10000);
        assertTrue(lines.get(post + 1).endsWith("content=three"));
        assertFalse(ClsTestService.received(post + 2, "log_type="));

        // The same task pushed again must not upload a second time.
        ClsLog.handleCLSFrontierMessage(task, Collections.emptyMap(), false);
        Thread.sleep(1500);
        assertFalse(ClsTestService.received(post + 1, "retrieve_task_id=8"));
    }

    @Test
    public void c_staleAndExpiredTasksAreRefused() throws Exception {
        int from = lines.size();
        long now = System.currentTimeMillis();
        // The window is in seconds, one minute either side of now.
        String window = ",\"start_time\":" + (now / 1000 - 60) + ",\"end_time\":" + (now / 1000 + 60) + "}}";
        // older than the last task
        push("{\"retrieve_task\":{\"task_id\":20,\"create_time\":" + (now - 60000) + ",\"timeout\":600" + window);
        // timed out
        push("{\"retrieve_task\":{\"task_id\":21,\"create_time\":" + now + ",\"timeout\":0" + window);
        // Neither task may cause an upload within 1.5 s.
        Thread.sleep(1500);
        assertFalse(ClsTestService.received(from, "retrieve_collect"));
    }

    @Test
    public void d_taskInAReportAnswerIsProbed() throws Exception {
        // As in b_, the pause keeps the earlier logs out of the narrow window.
        Thread.sleep(2000);
        int from = lines.size();
        ClsLog.writeStringWithTag("four", "game");
        ClsCollector.task(9, -1, 1);
        // A common log triggers a report, and the task reaches the library in that report's
        // answer.
        GameSdkClsMonitorAdapter.sendClsLog("common".getBytes(StandardCharsets.UTF_8), "game_event", false);

        int post = ClsTestService.await(from, "retrieve_task_id=9, retrieve_task_mode=2", 75000);
        assertTrue(lines.get(post + 1).endsWith("content=four"));
    }

    @Test
    public void e_enableZeroEmptiesTheLocalFolderThenATaskSendsOnlyTheHeader() throws Exception {
        File flush = ClsTestService.dir("local", "flush");
        // Earlier tests left flushed local files here.
        assertTrue(flush.list().length > 0);
        int from = lines.size();
        ClsTestService.settings("\"enable\":0,\"common\":{\"update_interval\":1}");
        ClsTestService.await(from, "GET /cls/settings/v1", 5000);
        long end = System.currentTimeMillis() + 3000;
        while (flush.list().length > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(0, flush.list().length);

        // Reporting is switched back on before the task.
        ClsTestService.start(ClsTestService.RT_SETTINGS);
        from = lines.size();
        push(new String(ClsCollector.task(10, -60, 60), StandardCharsets.UTF_8));
        int post = ClsTestService.await(from, "retrieve_task_id=10, retrieve_task_mode=1", 10000);
        // The folder is empty, so the upload has its header line and no records.
        assertFalse(ClsTestService.received(post + 1, "log_type="));
    }

    private static void push(String task) {
        ClsLog.handleCLSFrontierMessage(task.getBytes(StandardCharsets.UTF_8), Collections.emptyMap(), false);
    }
}
