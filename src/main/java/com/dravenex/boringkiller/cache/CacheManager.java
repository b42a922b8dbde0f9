/*
 * Turns load calls into background downloads and hands each result back to the caller's
 * LoadListener through CacheHandler. load wraps a request in a LoadTask, and enqueue queues it and
 * starts a MainThread, whose startDownload records the task in waitingTasks and a running
 * Downloader in downloaders, both keyed by the RequestInfo. The Downloader reports through
 * onFileDownloaded, onStreamDownloaded or onLoadFailed, and each of these goes to finishRequest,
 * which clears both entries, decodes the result and posts message 1 (error) or 2 (result). The
 * static queue and maps are built by the private constructor, so getInstance must run before any
 * MainThread.
 */
package com.dravenex.boringkiller.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dravenex.boringkiller.config.CachePolicy;
import com.dravenex.boringkiller.config.ContentParser;
import com.dravenex.boringkiller.config.ErrorPolicy;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.PriorityBlockingQueue;

public final class CacheManager {

    /**
     * Created by the first getInstance call; later calls get the same object and their Context is
     * ignored.
     */
    private static CacheManager instance;

    Context context;

    /**
     * Built on the first load; a Handler made without a Looper binds to the calling thread's
     * Looper, so that thread runs every listener callback.
     */
    private static CacheHandler handler = null;

    private Thread mainThread = null;
    /**
     * When null, a stream result decodes to null and reaches the listener as message 1 with a null
     * error.
     */
    private ContentParser parser;

    /**
     * Holds QueuedTask entries until a MainThread polls them; 10 is only the initial capacity, and
     * the queue grows without bound.
     */
    static PriorityBlockingQueue taskQueue;
    /**
     * Maps each RequestInfo being downloaded to the set of LoadTasks waiting on it.
     */
    private static HashMap waitingTasks;
    private static HashMap downloaders;

    private CacheManager(Context context) {
        super();
        this.context = context;
        taskQueue = new PriorityBlockingQueue(10);
        waitingTasks = new HashMap();
        downloaders = new HashMap();
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    void dispatchMessage(Message msg) {
        LoadTask loadTask = (LoadTask) msg.obj;
        LoadListener l = loadTask.listener;
        RequestInfo request = loadTask.request;
        int what = loadTask.what;
        // msg.what picks the overload, while loadTask.what is the caller's own code from load,
        // passed back unchanged; other message codes are ignored.
        switch (msg.what) {
            case 1:
                l.onLoaded(what, request, loadTask.error);
                break;
            case 2:
                l.onLoaded(what, request, loadTask.result);
                break;
        }
    }

    /**
     * A stream is parsed only when a parser is set. A file Uri or an ErrorPolicy passes through
     * unchanged; any other result becomes null.
     */
    private void decodeAndDeliver(LoadTask item, Object result) {
        Object res = null;
        if (parser != null && result instanceof InputStream) {
            final InputStream is = (InputStream) result;
            res = parser.parse(context, item.request, is);
        } else if (result instanceof Uri) {
            res = result;
        } else if (result instanceof ErrorPolicy) {
            res = result;
        }
        deliverResult(item, res);
    }

    private void finishRequest(RequestInfo request, Object result) {
        LoadTask item = null;
        HashSet set;
        // Downloads finish on pool threads while MainThreads start new ones: the maps are only
        // touched under this lock.
        synchronized (this) {
            set = (HashSet) waitingTasks.get(request);
        }
        if (set != null) {
            // With the one-element sets that startDownload creates, the loop leaves item as that
            // single task.
            for (Iterator it = set.iterator(); it.hasNext(); item = (LoadTask)
                    it.next())
                ;
            // Clearing the entry before delivery means a second report for the same request finds
            // no set and delivers nothing.
            removeRequest(request, true);
            decodeAndDeliver(item, result);
        }
    }

    private synchronized void removeRequest(RequestInfo request, boolean waitCache) {
        Downloader df = (Downloader) downloaders.get(request);
        if (df != null && waitCache) {
            df.cancel();
            downloaders.remove(request);
        }
        waitingTasks.remove(request);
    }

    private void startMainThread() {
        synchronized (taskQueue) {
            // Each enqueue starts its own MainThread, and each one takes at most one task.
            mainThread = new MainThread(this);
            mainThread.start();
        }
    }

    private void enqueue(LoadTask task) {
        // Every task is queued as urgent, so compareTo returns 0 between any two of them and does
        // not set their order.
        QueuedTask queuedTask = new QueuedTask(this, true);
        queuedTask.loadTask = task;
        Log.v("CacheManager", "task.note = " + queuedTask.loadTask.request.url);
        try {
            taskQueue.add(queuedTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startMainThread();
    }

    private void deliverResult(LoadTask task, Object result) {
        int what;
        if (task.listener != null) {
            // A null result also takes this branch; the cast leaves error null, so the listener
            // gets message 1 with no ErrorPolicy.
            if (result == null || result instanceof ErrorPolicy) {
                task.error = (ErrorPolicy) result;
                what = 1;
            } else {
                what = 2;
            }
            task.result = result;
            Message.obtain(handler, what, task).sendToTarget();
        }
    }

    public void load(int what, RequestInfo request, LoadListener callbacks) {
        try {
            if (handler == null) {
                handler = new CacheHandler(this);
            }
            String dlurl = request.url;
            Locale locale = context.getResources().getConfiguration().locale;
            if (TextUtils.isEmpty(dlurl)) {
                throw new IllegalArgumentException(
                        "the Download Url is Empty.");
            }
            Uri uri = Uri.parse(dlurl);
            if (!TextUtils.isEmpty(uri.getScheme())) {
                enqueue(new LoadTask(request, locale, what, callbacks, true));
            } else {
                throw new IllegalArgumentException(
                        "the Download Url scheme is Empty.");
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller gets no callback for an empty or schemeless
            // url.
            Log.v("CacheManager", "loadingInfo.mUri=" + request.url);
            e.printStackTrace();
        }
    }

    public void setParser(ContentParser parser) {
        this.parser = parser;
    }

    synchronized void startDownload(LoadTask task) {
        // A second task for a request that is already waiting is dropped with no callback.
        if (task != null && !waitingTasks.containsKey(task.request)) {
            HashSet set = new HashSet();
            set.add(task);
            waitingTasks.put(task.request, set);
            Log.v("CacheManager", "DownloadTask = " + task.request.url);
            Downloader df = new Downloader(context, this, task.request,
                    task.locale);
            df.execute();
            if (!downloaders.containsKey(task.request)) {
                downloaders.put(task.request, df);
            }
            return;
        }
    }

    void onLoadFailed(RequestInfo request, ErrorPolicy error) {
        finishRequest(request, error);
    }

    /**
     * policy and locale are not used by these callbacks.
     */
    void onFileDownloaded(RequestInfo request, File file, CachePolicy policy, Locale locale) {
        // A saved file reaches the listener as its file Uri, which decodeAndDeliver passes through
        // unchanged.
        finishRequest(request, Uri.fromFile(file));
    }

    void onStreamDownloaded(RequestInfo request, InputStream stream, CachePolicy policy,
                            Locale locale) {
        finishRequest(request, stream);
    }
}
