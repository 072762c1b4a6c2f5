/*
 * Checks the IO task queue and the process helpers. Posted tasks run later, on one background
 * thread, in posting order. A one-shot task leaves the registry after running, and a delayed task
 * can be removed before it fires. A periodic task keeps running even when it throws, and since one
 * manager is shared, each test removes any task that would outlive it.
 */
package com.bytedance.frameworks.baselib.cls.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ClsAsyncTaskManagerTest {
    private final ClsAsyncTaskManager io = ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO);

    @Test
    public void ioTasksRunLaterInOrderOnOneOtherThread() throws Exception {
        // A concurrent list, because the tasks add to it from the worker thread.
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            io.postTask(new ClsAsyncTask() {
                @Override
                public void run() {
                    ran.add(n + " " + Thread.currentThread().getName());
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The first entry's thread name; all three must name the same thread, and it must not be
        // the test's.
        String thread = " " + ran.get(0).split(" ")[1];
        assertEquals("[0" + thread + ", 1" + thread + ", 2" + thread + "]", ran.toString());
        assertNotEquals(Thread.currentThread().getName(), thread.trim());
    }

    @Test
    public void oneShotLeavesRegistryAndCanBePostedAgain() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // A zero period makes this one-shot: after running it is gone from the registry, and
        // posting it again runs it again.
        ClsAsyncTask task = new ClsAsyncTask(0, 0, TimeUnit.MILLISECONDS) {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        io.postTask(task);
        waitFor(() -> runs.get() == 1);
        assertFalse(io.containsTask(task));
        io.postTask(task);
        waitFor(() -> runs.get() == 2);

        // A delay of 1 in the two-argument form; removed before it fires, it never runs within the
        // 1.5 s wait, so the count stays at 2.
        ClsAsyncTask later = new ClsAsyncTask(1, 0) {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        io.postTask(later);
        assertTrue(io.containsTask(later));
        io.removeTask(later);
        assertFalse(io.containsTask(later));
        Thread.sleep(1500);
        assertEquals(2, runs.get());
    }

    @Test
    public void aThrowingPeriodicTaskKeepsItsLoop() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // A 20 ms period; it throws on every run, yet runs at least three times and stays
        // registered.
        ClsAsyncTask loop = new ClsAsyncTask(0, 20, TimeUnit.MILLISECONDS) {
            @Override
            public void run() {
                runs.incrementAndGet();
                throw new IllegalStateException("boom");
            }
        };
        io.postTask(loop);
        waitFor(() -> runs.get() >= 3);
        assertTrue(io.containsTask(loop));
        // Removing it stops the loop so it does not run on into other tests.
        io.removeTask(loop);
    }

    @Test
    public void theAppIsItsMainProcess() {
        // Under Robolectric the current process name is the package name, which counts as the main
        // process.
        assertEquals("com.dfjz.moba", ProcessUtils.getCurProcessName(RuntimeEnvironment.getApplication()));
        assertTrue(ProcessUtils.isMainProcess(RuntimeEnvironment.getApplication()));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Checks every 10 ms and fails the test once 5 s have passed.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
