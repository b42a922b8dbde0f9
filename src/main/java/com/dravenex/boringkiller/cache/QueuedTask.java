/*
 * Queue entry carrying one LoadTask through CacheManager's task queue, with an urgency flag for
 * ordering.
 */
package com.dravenex.boringkiller.cache;

class QueuedTask implements Comparable {
    LoadTask loadTask;
    final CacheManager manager;
    boolean urgent;

    public QueuedTask(CacheManager cacheManager, boolean urgent) {
        manager = cacheManager;
        this.urgent = urgent;
    }

    // CacheManager's priority queue takes urgent tasks first.
    public int compareTo(Object o) {
        // Example: this urgent and the other not gives 0 - 1 = -1, so this sorts first; equal
        // flags give 0.
        return (((QueuedTask) o).urgent ? 1 : 0) - (urgent ? 1 : 0);
    }
}
