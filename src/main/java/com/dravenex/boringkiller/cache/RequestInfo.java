/*
 * Request holder that CacheManager uses as its map key; with no equals or hashCode override, two
 * instances with the same url count as separate requests.
 */
package com.dravenex.boringkiller.cache;

import com.dravenex.boringkiller.config.CachePolicy;
import com.dravenex.boringkiller.config.DataType;

import java.util.List;

public final class RequestInfo {

    public DataType type;
    public String url;
    public int requestId;
    public List params;
    public Object tag;
    public CachePolicy policy;

    public RequestInfo(DataType type, String url, int requestId, List params,
                       CachePolicy policy) {
        this.type = type;
        this.url = url;
        this.requestId = requestId;
        this.params = params;
        this.policy = policy;
    }

}
