package com.dravenex.boringkiller.cache;

import com.dravenex.boringkiller.config.ErrorPolicy;

import java.util.Locale;

/**
 * One caller's request, its listener and its what code. CacheManager fills error or result
 * before posting the task to the handler.
 */
public class LoadTask {

    public RequestInfo request;
    public int what;
    public LoadListener listener;
    public boolean useCache;
    public Locale locale;

    // results
    ErrorPolicy error;
    Object result;

    public LoadTask(RequestInfo request, Locale locale, int what, LoadListener listener,
                    boolean useCache) {
        this.request = request;
        this.locale = locale;
        this.what = what;
        this.listener = listener;
        this.useCache = useCache;
    }

}
