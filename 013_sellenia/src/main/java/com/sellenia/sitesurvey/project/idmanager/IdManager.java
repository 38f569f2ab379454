package com.sellenia.sitesurvey.project.idmanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives objects numeric ids that stay the same for as long as the manager is not reset. An object seen for the
 * first time gets the next free id; ids can also be set from outside (as read from a file) with put.
 */
public class IdManager<T> {

    private final Map<T, Long> idsByObject = new HashMap<>();
    private final Map<Long, T> objectsById = new HashMap<>();
    private long nextId;

    public synchronized long getId(T object) {
        Long id = idsByObject.get(object);
        if (id == null) {
            id = nextId;
            put(id, object);
        }
        return id;
    }

    public synchronized T getObject(long id) {
        return objectsById.get(id);
    }

    public synchronized void put(long id, T object) {
        T previous = objectsById.put(id, object);
        if (previous != null) {
            idsByObject.remove(previous);
        }
        idsByObject.put(object, id);
        nextId = Math.max(nextId, id + 1);
    }

    public synchronized Collection<T> getValues() {
        return new ArrayList<>(objectsById.values());
    }

    public synchronized void reset() {
        idsByObject.clear();
        objectsById.clear();
        nextId = 0;
    }
}
