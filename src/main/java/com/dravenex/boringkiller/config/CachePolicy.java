/*
 * Serializable value holding how long a cached item stays valid, in milliseconds, and whether
 * caching applies to it. ErrorPolicy and ItemList extend it with extra details.
 */
package com.dravenex.boringkiller.config;

import java.io.Serializable;

public class CachePolicy implements Serializable {
    //有效时间
    public long durationMillis;
    public boolean enabled;

    public CachePolicy(long durationMillis, boolean enabled) {
        this.durationMillis = durationMillis;
        this.enabled = enabled;
    }
}
