/*
 * Keeps byte arrays by identifier up to a byte budget, evicting the entry with the oldest access
 * time when a new one would exceed it. get refreshes an entry's time stamp, and set evicts as
 * needed and then stores. clearAndCloseCache empties both maps and makes later set calls do
 * nothing.
 */
package com.sellenia.survey.esx.store;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class LeastRecentlyUsedDataCache {

    private static final Logger LOGGER = Logger.getLogger(LeastRecentlyUsedDataCache.class);
    private static final long DEFAULT_CACHE_SIZE = 100 * 1024 * 1024; // 100MB
    /**
     * Read once per class load from the project.cache.size system property, in bytes. An
     * unparsable value falls back to 100MB; a value under 10MB is logged but still used.
     */
    private static final long theCacheSize;

    static {
        long cs = DEFAULT_CACHE_SIZE;
        String sCacheSize = System.getProperty("project.cache.size");
        if (sCacheSize != null) {
            try {
                cs = Long.parseLong(sCacheSize);
                if (cs < 10 * 1024 * 1024) {
                    LOGGER.error("project.cache.size must be at least 10MB: " + sCacheSize);
                }
            } catch (NumberFormatException ex) {
                LOGGER.error("project.cache.size setting has invalid value: " + sCacheSize);
            }
        }
        theCacheSize = cs;
    }

    /**
     * Running total of the bytes held in cache, adjusted on every put and remove below.
     */
    private long dataCtr = 0;
    private final Map<String, Long> lastAccess = new HashMap<>();
    private final Map<String, byte[]> cache = new HashMap<>();
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public void clearAndCloseCache() {
        closed.set(true);
        cache.clear();
        lastAccess.clear();
        dataCtr = 0;
    }

    public Optional<byte[]> get(String identifier) {
        if (lastAccess.containsKey(identifier)) {
            lastAccess.put(identifier, Long.valueOf(System.nanoTime()));
            return Optional.of(cache.get(identifier));
        }

        return Optional.empty();
    }

    public void set(String identifier, byte[] data) {
        if (closed.get()) {
            return;
        }
        long now = System.nanoTime();
        // Evicts until the new array fits. For example, with a 100MB budget, 95MB held and a 10MB
        // array, the stalest entries go until at most 90MB remain. The entry being replaced is
        // skipped, and its old size is subtracted only after the loop. If only that entry is left,
        // the loop stops and the array is stored even above budget.
        while (dataCtr + data.length > theCacheSize) {
            // kick least recently used one out
            long oldestAge = -1;
            String oldest = null;
            for (String k : lastAccess.keySet()) {
                if (k.equals(identifier)) // don't kick the currently updated one
                {
                    continue;
                }
                long curr = lastAccess.get(k).longValue();
                if (oldest == null || now - curr > oldestAge) {
                    oldestAge = now - curr;
                    oldest = k;
                }
            }
            if (oldest != null) {
                lastAccess.remove(oldest);
                dataCtr -= cache.remove(oldest).length;
            } else {
                // nothing left to evict
                break;
            }
        }
        byte[] previous = cache.put(identifier, data);
        if (previous != null) {
            dataCtr -= previous.length;
        }
        lastAccess.put(identifier, Long.valueOf(now));
        dataCtr += data.length;
    }

}
