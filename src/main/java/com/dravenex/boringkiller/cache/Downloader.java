package com.dravenex.boringkiller.cache;

import android.content.Context;

import com.dravenex.boringkiller.config.CachePolicies;
import com.dravenex.boringkiller.config.CachePolicy;
import com.dravenex.boringkiller.config.DataType;
import com.dravenex.boringkiller.config.ErrorPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Runs one request on the DownloadExecutor pool. It is wrapped in a DownloadFuture so
 * TaskComparator can reach the request.
 */
public class Downloader implements Runnable {

    private Context context;
    private CacheManager manager = null;
    private RequestInfo request = null;
    private Locale locale = null;
    private DownloadFuture futureTask;

    public Downloader(Context context, CacheManager manager,
                      RequestInfo request, Locale locale) {
        this.context = context;
        this.manager = manager;
        this.request = request;
        this.locale = locale;
        futureTask = new DownloadFuture(this, null);
    }

    /**
     * Passing true interrupts the download thread if it is already running.
     */
    public void cancel() {
        futureTask.cancel(true);
    }

    public RequestInfo getRequest() {
        return request;
    }

    public void execute() {
        DownloadExecutor.execute(futureTask);
    }

    @Override
    public void run() {
        DataType type = request.type;
        String url = request.url;
        List input = request.params;

        // html is saved to a file and delivered as a file Uri. Other types are delivered as an
        // open stream for the ContentParser.
        if (type == DataType.html) {
            final File file = Fetcher.fetchAsFile(context, url, type, input);
            if (file != null && file.exists()) {
                manager.onFileDownloaded(request, file, null, locale);
            } else {
                // No network or a failed fetch is reported as null through onLoadFailed, which
                // the listener sees as what 1.
                manager.onLoadFailed(request, null);
            }
        } else {
            boolean failed = false;
            final InputStream is = Fetcher.fetchStream(context, url, type,
                    input);
            if (is != null) {
                CachePolicy policy = request.policy;
                // The request's own policy wins; otherwise the per-type policy is used.
                if (policy == null) {
                    policy = CachePolicies.policyFor(type);
                }
                if (policy instanceof ErrorPolicy) {
                    failed = true;
                }
                // For an ErrorPolicy this first call consumes the waiting entry, so the
                // onStreamDownloaded call below finds no set and delivers nothing: the stream is
                // closed here.
                if (failed) {
                    manager.onLoadFailed(request, (ErrorPolicy) policy);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                manager.onStreamDownloaded(request, is, policy, locale);
            } else {
                manager.onLoadFailed(request, null);
            }
        }

    }

}
