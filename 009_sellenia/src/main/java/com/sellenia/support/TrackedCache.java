/*
 * Pairs an id cache with a working set. notifyAdded passes an element straight to the cache, track
 * and untrack edit the set, and notifyDeleted reports every element still in the set as deleted.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;

import java.util.Set;

class TrackedCache<E> {
    private final Set<E> trackedSet;
    private final NonBaseEntityIdCache<E> cache;
    TrackedCache(NonBaseEntityIdCache<E> cache, Set<E> trackedSet) {
        this.cache = cache;
        this.trackedSet = trackedSet;
    }

    public void notifyAdded(E element) {
        cache.addedToRepo(element);
    }

    public void notifyDeleted() {
        trackedSet.forEach(cache::deletedFromRepo);
    }

    public void track(E e) {
        trackedSet.add(e);
    }

    public void untrack(E e) {
        trackedSet.remove(e);
    }
}
