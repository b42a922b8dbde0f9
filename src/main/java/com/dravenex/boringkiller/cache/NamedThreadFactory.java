/*
 * Names each pool thread "CacheTask #n", counting from 1; the atomic counter keeps names distinct
 * when threads are made concurrently.
 */
package com.dravenex.boringkiller.cache;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger(0);

    public Thread newThread(Runnable task) {
        String name = "CacheTask #" + threadCount.incrementAndGet();
        return new Thread(task, name);
    }
}
