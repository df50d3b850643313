/*
 * A lazily created singleton around a fixed pool of two threads. Tasks beyond two wait in order on
 * an unbounded queue.
 */
package com.brilavan.tj.dnstatistics.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The statistics module's background pool for database, network and NTP work.
 */
public class DNThreadPools {
    private static DNThreadPools instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private DNThreadPools() {
    }

    /**
     * Synchronized so that two first callers cannot create two pools.
     */
    public static synchronized DNThreadPools getInstance() {
        if (instance == null) {
            instance = new DNThreadPools();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
