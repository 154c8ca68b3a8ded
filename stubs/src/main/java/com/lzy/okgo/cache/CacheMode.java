/*
 * Stand-in for OkGo 2 (com.lzy.okgo), which no registry serves, written on OkHttp 3.12.
 * Cache modes are accepted but nothing is cached: every request goes to the network.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * Only NO_CACHE exists here; OkGo 2 also has caching modes.
     */
    NO_CACHE
}
