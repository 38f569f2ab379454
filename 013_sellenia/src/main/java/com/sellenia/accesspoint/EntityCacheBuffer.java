/*
 * Reports entities to an id cache. notifyAdded passes one entity straight through. track and
 * untrack edit a caller-supplied set, and notifyDeleted reports whatever that set still holds as
 * deleted in one pass.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;

import java.util.Set;

class EntityCacheBuffer<E> {

    private final Set<E> entities;

    private final NonBaseEntityIdCache<E> cache;

    EntityCacheBuffer(NonBaseEntityIdCache<E> cache,
                      Set<E> entities) {
        this.cache = cache;
        this.entities = entities;
    }

    public void notifyAdded(E entity) {
        cache.addedToRepo(entity);
    }

    public void notifyDeleted() {
        entities.forEach(cache::deletedFromRepo);
    }

    public void track(E entity) {
        entities.add(entity);
    }

    public void untrack(E entity) {
        entities.remove(entity);
    }

}
