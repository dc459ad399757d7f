/*
 * Static string cache shared by all threads through a ConcurrentHashMap. Each entry stores its
 * expiry as put time plus ttl. An expired entry is removed only when get meets it.
 */
package com.dianping.movieheaven.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache whose values expire after their time to live.
 */
public class CacheUtil {

    private static final Map<String, Entry> cache = new ConcurrentHashMap<>();

    public static String get(String key) {
        Entry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        // The value is gone from the exact millisecond expireAt, so a ttl of 0 or less makes it
        // unreadable at once.
        if (System.currentTimeMillis() >= entry.expireAt) {
            cache.remove(key);
            return null;
        }
        return entry.value;
    }

    public static void put(String key, String value, long ttlMillis) {
        cache.put(key, new Entry(value, System.currentTimeMillis() + ttlMillis));
    }

    private static class Entry {
        final String value;
        final long expireAt;

        Entry(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }
}
