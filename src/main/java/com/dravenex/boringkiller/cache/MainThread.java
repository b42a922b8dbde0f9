package com.dravenex.boringkiller.cache;

import java.io.File;
import java.util.Locale;

class MainThread extends Thread {
    final CacheManager manager;

    public MainThread(CacheManager cacheManager) {
        super("Cache main thread");
        manager = cacheManager;
    }

    /**
     * Takes at most one task and then ends; poll returns at once on an empty queue. The
     * getInstance calls only return the existing singleton.
     */
    public void run() {
        manager.getInstance(manager.context);
        if (!CacheManager.taskQueue.isEmpty()) {
            manager.getInstance(manager.context);
            QueuedTask task = (QueuedTask) CacheManager.taskQueue.poll();
            if (task != null) {
                LoadTask loadTask = task.loadTask;
                RequestInfo ri = loadTask.request;
                Locale locale = loadTask.locale;
                // no cached image is looked up, so every task is downloaded
                File imageFile = null;
                if (imageFile != null && imageFile.exists()) ;
                manager.startDownload(loadTask);
            }
        }
    }
}
