/*
 * Holds one process-wide cached thread pool, made when the class loads; every caller of
 * getCachedThreadPool gets the same pool.
 */
package com.melveren.gsdk.net.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared helpers of the engine's Java side.
 */
public class GameSdkCommonUtil {
    private static final ExecutorService sCachedThreadPool = Executors.newCachedThreadPool();

    public static ExecutorService getCachedThreadPool() {
        return sCachedThreadPool;
    }
}
