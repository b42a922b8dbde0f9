package com.dravenex.boringkiller.cache;

/**
 * Holds one LoadTask; enqueue sets loadTask right after construction.
 */
class QueuedTask {
    LoadTask loadTask;
    final CacheManager manager;
    boolean urgent;

    public QueuedTask(CacheManager cacheManager, boolean urgent) {
        manager = cacheManager;
        this.urgent = urgent;
    }
}
