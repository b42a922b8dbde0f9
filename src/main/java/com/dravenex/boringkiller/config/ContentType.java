/*
 * Content kinds; the value picks the config handler and the CachePolicy subtype that is built.
 */
package com.dravenex.boringkiller.config;

/*
 *
 * 内容类型
 *
 */
public enum ContentType {
    ERROR,
    MAIN_ITEMS,
    COMMON
}
