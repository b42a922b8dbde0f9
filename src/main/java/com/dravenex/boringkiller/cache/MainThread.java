package com.dravenex.boringkiller.cache;

class MainThread extends Thread {
    final CacheManager manager;

    public MainThread(CacheManager cacheManager) {
        super("Cache main thread");
        manager = cacheManager;
    }

    /**
     * Takes at most one task and then ends; poll returns at once on an empty queue.
     */
    public void run() {
        if (!CacheManager.taskQueue.isEmpty()) {
            QueuedTask task = (QueuedTask) CacheManager.taskQueue.poll();
            if (task != null) {
                // no cached copy is looked up, so every task is downloaded
                manager.startDownload(task.loadTask);
            }
        }
    }
}
