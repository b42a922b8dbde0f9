/*
 * Runs every Downloader's future on one shared pool, whose waiting queue orders futures through
 * TaskComparator.
 */
package com.dravenex.boringkiller.cache;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor {

    private static final Comparator taskComparator = new TaskComparator();
    private static final BlockingQueue taskQueue = new PriorityBlockingQueue(10, taskComparator);
    private static final ThreadFactory threadFactory = new NamedThreadFactory();
    /**
     * The priority queue is unbounded and never rejects, so the pool keeps its five core threads
     * and does not grow toward 128.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 10L,
            TimeUnit.SECONDS, taskQueue, threadFactory);

    static void execute(DownloadFuture futureTask) {
        executor.execute(futureTask);
    }
}
