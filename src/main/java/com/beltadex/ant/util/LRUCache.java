package com.beltadex.ant.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps the maxSize entries used last, dropping the least recently used one.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LRUCache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
