package com.sellenia.sitesurvey.model;

import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.StatusUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Keeps IDs and statuses for objects that cannot contain their own ID. This probably will not work well with objects that
 * override {@link Object#equals(Object)} and {@link Object#hashCode()}.
 *
 * @param <E> objects that live in the cache
 */
public class NonBaseEntityIdCache<E> {
  /**
   * A light holder for an ID and state.
   */
  private static class EntityState {
    /**
     * Both fields are final, so a status change replaces the whole holder through
     * saveIdAndStatusFor instead of mutating it.
     */
    private final ID           id;
    private final EntityStatus status;

    /**
     * The default constructor is a convenience to cover the case of first mapping an unknown object.
     * <p>
     * Use the two-argument constructor to save a new status.
     */
    private EntityState() {
      this(new ID(), EntityStatus.CREATED);
    }

    private EntityState(ID id, EntityStatus status) {
      this.id = id;
      this.status = status;
    }
  }

  private static final Logger LOGGER = Logger.getLogger(NonBaseEntityIdCache.class);
  /**
   * Used only in logging.
   */
  private final Class<E> cls;

  /**
   * The objects and statuses map. {@link java.util.HashMap} delegates {@link Object#equals(Object)} and {@link Object#hashCode()}
   * to keys.
   * <p>
   * Objects that override those methods are not guaranteed to work.
   */
  private final Map<E, EntityState> cache       = new HashMap<>();
  /**
   * Reverse index of cache. Every put or remove on cache must be mirrored here, or getById and
   * clearAllDeleted go stale.
   */
  private final Map<ID, E>          byIdCache   = new HashMap<>();
  /**
   * May hold IDs that have no object in cache, because addDeleted accepts external IDs.
   */
  private final Set<ID>             deleted     = new HashSet<>();

  public NonBaseEntityIdCache(Class<E> cls) {
    this.cls = cls;
  }

  /**
   * Returns the existing state for the object, or creates a new state, if this is the first encounter.
   *
   * @param obj is the object in question.
   * @return existing or new a state. The map of IDs is updated.
   */
  private EntityState getOrCreateStateFor(E obj) {
    // Every caller is synchronized, so the check and insert happen as one step. Even read-only
    // callers such as getStatus register an unknown object here with a fresh ID and CREATED
    // status.
    EntityState state = cache.get(obj);
    if (state == null) {
      // We don't know this object, add it to the map
      state = new EntityState();
      cache.put(obj, state);
      byIdCache.put(state.id, obj);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(cls.getSimpleName() + ": " + state.id + " created with state (" + state.status + ")");
      }
    }
    return state;
  }

  /**
   * Same as {@link #getOrCreateStateFor(Object)}, but returns the ID instead of state.
   *
   * @param obj is the object in question.
   * @return the existing or a new ID.
   */
  public synchronized ID getOrCreateIdFor(E obj) {
    return getOrCreateStateFor(obj).id;
  }

  /**
   * Sets this object's status to add it to repo successfully.
   *
   * @param obj is the object to add to repo
   * @return the ID of the object.
   */
  public synchronized ID addedToRepo(E obj) {
    EntityState state = getOrCreateStateFor(obj);
    EntityStatus newStatus = StatusUtil.getNextStatusWhenAddedToRepo(state.status);
    // An unchanged status leaves the existing holder and index entries untouched. The ID returned
    // is the same either way.
    if (newStatus != state.status) {
      saveIdAndStatusFor(obj, state.id, newStatus);
    }
    return state.id;
  }

  /**
   * Sets this object's status to update in repo successfully.
   *
   * @param obj is the object to update in repo
   * @return the ID of the object.
   */
  public synchronized ID updatedInRepo(E obj) {
    EntityState state = getOrCreateStateFor(obj);
    EntityStatus newStatus = StatusUtil.getNextStatusWhenUpdatedInRepo(state.status);
    if (newStatus != state.status) {
      saveIdAndStatusFor(obj, state.id, newStatus);
    }
    return state.id;
  }

  /**
   * Sets this object's status to delete in repo successfully.
   *
   * @param obj is the object to delete in repo
   * @return the ID of the object.
   */
  public synchronized ID deletedFromRepo(E obj) {
    EntityState state = getOrCreateStateFor(obj);
    EntityStatus newStatus = StatusUtil.getNextStatusWhenDeletedFromRepo(state.status);
    if (newStatus != state.status) {
      saveIdAndStatusFor(obj, state.id, newStatus);
    }
    return state.id;
  }

  /**
   * Removes the object and its status from the cache. If status was {@link EntityStatus#DELETED}, removes it from the deleted
   * IDs too.
   * <p>
   * This method is not mandatory, but it frees up cache from information that is not needed anymore.
   * <p>
   * Useful when we can assume that an object doesn't exist in repo anymore... Not recommended for offline repos.
   *
   * @param obj is the one to completely remove from cache.
   * @return the freed ID, or null, if object was not cached.
   */
  public synchronized ID clearIdFor(E obj) {
    EntityState state = cache.remove(obj);
    if (state != null) {
      byIdCache.remove(state.id);
      // A purged DELETED object also leaves the deleted set, so it no longer shows up in
      // getAllDeleted.
      deleted.remove(state.id);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(cls.getSimpleName() + ": " + state.id + " (" + state.status + ") permanently purged");
      }
    }
    return state == null ? null : state.id;
  }

  /**
   * Removes all deleted objects from cache, for each ID in the {@link #deleted} collection.
   * <p>
   * This method is not mandatory, but it frees up cache from information that is not needed anymore.
   * <p>
   * Useful when we can assume that an object doesn't exist in repo anymore... Not recommended for offline repos.
   */
  public synchronized void clearAllDeleted() {
    deleted.forEach(d -> {
      // For an ID added only through addDeleted, byIdCache has no object, so cache.remove(null)
      // returns null and the log shows "?".
      EntityState removed = cache.remove(byIdCache.remove(d));
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(
                cls.getSimpleName() + ": " + d + " (" + (removed == null ? "?" : removed.status) + ") deleted object permanently purged");
      }
    });
    deleted.clear();
  }

  /**
   * Saves the ID and status for the object.
   *
   * @param obj    is the object in question.
   * @param id     is the ID for the object.
   * @param status is the new status for the object.
   *               <p>
   *               If the status is {@link EntityStatus#DELETED}, will also add it to {@link #deleted}.
   */
  public synchronized void saveIdAndStatusFor(E obj, ID id, EntityStatus status) {
    // The old holder's ID is unindexed before the new one is indexed. When the ID is unchanged,
    // the put below restores the entry the remove just dropped.
    EntityState removed = cache.put(obj, new EntityState(id, status));
    if (removed != null) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(cls.getSimpleName() + ": " + removed.id + " (" + removed.status + ") -> " + id.toString() + " (" + status + ")");
      }
      // The two-argument remove drops the old ID only while it still maps to this object, so
      // another object's entry is left alone.
      byIdCache.remove(removed.id, obj);
      // The old ID leaves deleted here and is re-added below only if the new status is DELETED.
      deleted.remove(removed.id);
    } else {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(cls.getSimpleName() + ": " + id.toString() + " status set to " + status);
      }
    }
    byIdCache.put(id, obj);
    if (status == EntityStatus.DELETED) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(cls.getSimpleName() + ": " + id.toString() + " saveIdAndStatusFor.deleted");
      }
      deleted.add(id);
    }
  }

  /**
   * Sets the status for the object, but the ID stays the same. If the status is {@link EntityStatus#DELETED}, will also add it to
   * {@link #deleted}.
   *
   * @param obj    is the object in question.
   * @param status is the new status for the object.
   */
  public synchronized void saveStatusFor(E obj, EntityStatus status) {
    EntityState state = getOrCreateStateFor(obj);
    if (state.status != status) {
      saveIdAndStatusFor(obj, state.id, status);
    }
  }

  /**
   * Adds a fake/external/remote deleted ID to the cache, even if this cache doesn't have the real object corresponding to that ID.
   *
   * @param id to add in {@link #deleted}.
   */
  public synchronized void addDeleted(ID id) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(cls.getSimpleName() + ": " + id.toString() + " deleted");
    }
    deleted.add(id);
  }

  /**
   * Returns the object for this ID.
   *
   * @param id pointing to the object.
   * @return object or null, if no object for the ID.
   */
  public synchronized E getById(ID id) {
    return byIdCache.get(id);
  }

  /**
   * Gets the status for the object.
   *
   * @param obj is the object in question.
   * @return the current status of the object.
   */
  public synchronized EntityStatus getStatus(E obj) {
    EntityState state = getOrCreateStateFor(obj);
    // Membership in deleted overrides the stored status. An externally deleted ID therefore
    // reports DELETED for its object.
    return deleted.contains(state.id) ? EntityStatus.DELETED : state.status;
  }

  /**
   * Returns the immutable set of currently deleted IDs.
   *
   * @return {@link #deleted}, never null
   */
  public Set<ID> getAllDeleted() {
    // Read-only but live: later additions and clears show through this view.
    return Collections.unmodifiableSet(deleted);
  }

  /**
   * Clears the cache and deleted list.
   */
  public synchronized void clear() {
    cache.clear();
    byIdCache.clear();
    deleted.clear();
  }

  /**
   * Gets the current objects. The returned collection is "live" when possible, and should not be modified outside this instance.
   *
   * @return {@link #cache} keys.
   */
  public Collection<E> getCachedObjects() {
    return cache.keySet();
  }

  /**
   * Returns a snapshot of the current cache.
   *
   * @return {@link #cache} mapped to IDs.
   */
  public synchronized Map<E, ID> getCache() {
    // Copies into a new map, unlike getCachedObjects, so later cache changes do not show in the
    // result.
    return cache.keySet().stream().collect(Collectors.toMap(o -> o, o -> cache.get(o).id));
  }

  /**
   * Sets a new status for every currently known live object.
   *
   * @param status is the new status for all live objects.
   */
  public synchronized void setStatusForEachLiveObject(EntityStatus status) {
    // saveStatusFor only replaces values of keys already present. That is not a structural change
    // to the HashMap, so iterating the key set stays valid. Only CREATED, UPDATED and NO_CHANGES
    // objects count as live; DELETED and others are skipped.
    cache.keySet().forEach(obj -> {
      EntityStatus oldStatus = getStatus(obj);
      if (oldStatus == EntityStatus.CREATED || oldStatus == EntityStatus.UPDATED || oldStatus == EntityStatus.NO_CHANGES) {
        saveStatusFor(obj, status);
      }
    });
  }
}
