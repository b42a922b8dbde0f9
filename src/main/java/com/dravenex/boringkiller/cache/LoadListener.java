package com.dravenex.boringkiller.cache;

import com.dravenex.boringkiller.config.ErrorPolicy;

/**
 * Called on CacheHandler's thread. The overload follows the static type: error goes to the
 * ErrorPolicy form, even when null, and result goes to the Object form.
 */
public interface LoadListener {

    void onLoaded(int what, RequestInfo data, ErrorPolicy error);

    void onLoaded(int what, RequestInfo data, Object result);

}
