/*
 * Config handler that builds its policy through the factory's string variant with a null content
 * type.
 */
package com.dravenex.boringkiller.config;

public class DefaultConfigHandler extends ConfigHandler {
    protected CachePolicy buildPolicy(String duration, String enabled) {
        return CachePolicyFactory.createPolicyFromStrings(null, duration, enabled);
    }
}
