/*
 * Orders the download pool's waiting futures by the DataType ordinal of their request, lowest
 * first; any pair that is not two DownloadFutures compares equal.
 */
package com.dravenex.boringkiller.cache;

import java.util.Comparator;

class TaskComparator implements Comparator {
    public int compareTasks(Runnable th1, Runnable th2) {
        int result = 0;
        if (th1 instanceof DownloadFuture && th2 instanceof DownloadFuture) {
            Downloader df1 = ((DownloadFuture) th1).getDownloader();
            Downloader df2 = ((DownloadFuture) th2).getDownloader();
            RequestInfo ri1 = df1.getRequest();
            RequestInfo ri2 = df2.getRequest();
            // Example: ordinals 0 and 2 give -2, so the first request's download leaves the queue
            // sooner.
            return ri1.type.ordinal() - ri2.type.ordinal();
        }
        return result;
    }

    public int compare(Object o1, Object o2) {
        return compareTasks((Runnable) o1, (Runnable) o2);
    }

}
