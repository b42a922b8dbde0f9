/*
 * Builds the CachePolicy subtype for a content type: COMMON gives a plain CachePolicy and
 * MAIN_ITEMS gives an ItemList. ERROR or a null type give null. The string variant converts config
 * text before it delegates.
 */
package com.dravenex.boringkiller.config;

import com.dravenex.boringkiller.ui.feed.ItemList;

/*
 * 根据指定的内容类型创建缓存策略
 */
public class CachePolicyFactory {
    public static final ErrorPolicy DEFAULT_POLICY = new ErrorPolicy(0, false);

    public static final CachePolicy createPolicy(ContentType type, long duration, boolean enabled) {

        CachePolicy policy = null;
        if (type != null) {
            switch (type) {
                case COMMON:
                    policy = new CachePolicy(duration, enabled);
                    break;
                case MAIN_ITEMS:
                    policy = new ItemList(duration, enabled);
                    break;
            }
        }

        return policy;
    }

    public static final CachePolicy createPolicyFromStrings(ContentType type, String duration, String enabled) {
        // A non-numeric duration makes Long.parseLong throw NumberFormatException. Enabled is true
        // for anything except a case-insensitive "false", so "1" and null both enable; e.g.
        // ("1000", "1") gives 1000 ms, enabled.
        return createPolicy(type, Long.parseLong(duration), !"false".equalsIgnoreCase(enabled));
    }
}
