/*
 * Keeps the Downloader wrapped by this FutureTask reachable, so that TaskComparator can order
 * queued futures by their request.
 */
package com.dravenex.boringkiller.cache;

import java.util.concurrent.FutureTask;

public class DownloadFuture extends FutureTask {
    private Downloader downloader;

    public DownloadFuture(Downloader runnable, Object result) {
        super(runnable, result);
        downloader = runnable;
    }

    public Downloader getDownloader() {
        return downloader;
    }
}
