package com.zaldetra.myit.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries; past that the least recently used entry is dropped.
 */
public class FixedSizeCacheMap<K, V> extends LinkedHashMap<K, V> {

    private final int mMaxSize;

    public FixedSizeCacheMap(int initialCapacity, int maxSize) {
        super(initialCapacity, 0.75f, true);
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mMaxSize;
    }
}
