package com.sellenia.util.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A {@link Map} implementation that creates the value for the given key if the
 * value does not exist yet and insert the new value to the map. 
 * </p>
 * This implementation is synchronized. The operation is executed all inside
 * a synchronized block.
 */
public class ExpandingMap<KEY, VALUE> implements Map<KEY, VALUE>
{
    /**
     * Builds the value for a key that is missing.
     */
    public interface ValueFactory<KEY, VALUE>
    {
        VALUE createValueForKey(KEY key);
    }

    private Map<KEY, VALUE> map;
    
    private ValueFactory<KEY, VALUE> valueFactory;
    
    /**
     * Defaults to true, so a plain get creates missing values.
     */
    private boolean expanding = true;

    /**
     * Creates {@link ExpandingMap} with {@link HashMap} as internal
     * map storage.
     */
    public ExpandingMap(ValueFactory<KEY, VALUE> factory)
    {
        this(new HashMap<KEY, VALUE>(), factory);
    }

    /**
     * The given map is used directly, not copied. Every method here locks this ExpandingMap
     * instance.
     */
    public ExpandingMap(Map<KEY, VALUE> map, ValueFactory<KEY, VALUE> factory)
    {
        this.map = map;
        this.valueFactory = factory;
    }
    
    public synchronized void setExpanding(boolean expanding)
    {
        this.expanding = expanding;
    }

    public synchronized int size()
    {
        return map.size();
    }

    public synchronized boolean isEmpty()
    {
        return map.isEmpty();
    }

    public synchronized boolean containsKey(Object key)
    {
        return map.containsKey(key);
    }

    public synchronized boolean containsValue(Object value)
    {
        return map.containsValue(value);
    }

    /**
     * Gets the value for the given key. If the value does not exist
     * yet the new value is created for the key with {@link ValueFactory}
     * and inserted automatically to this map.
     */
    public synchronized VALUE get(Object key)
    {
        return get(key, this.expanding);
    }
    
    public synchronized VALUE get(Object key, boolean mayAdd)
    {
        VALUE value = map.get(key);
        
        // A key mapped to null counts as missing and is passed to the factory again. The factory's
        // result is stored even when it is null.
        if (value == null && mayAdd == true) {
            // The cast is unchecked, so the factory receives whatever object the caller passed.
            value = valueFactory.createValueForKey((KEY) key);
            map.put((KEY) key, value);
        }
        
        return value;
    }

    public synchronized VALUE put(KEY key, VALUE value)
    {
        return map.put(key, value);
    }

    public synchronized VALUE remove(Object key)
    {
        return map.remove(key);
    }

    public synchronized void putAll(Map<? extends KEY, ? extends VALUE> t)
    {
        map.putAll(t);
    }

    public synchronized void clear()
    {
        map.clear();
    }

    /**
     * These views are backed by the inner map. Using them after this method returns happens
     * outside this object's lock.
     */
    public synchronized Set<KEY> keySet()
    {
        return map.keySet();
    }

    public synchronized Collection<VALUE> values()
    {
        return map.values();
    }

    public synchronized Set<java.util.Map.Entry<KEY, VALUE>> entrySet()
    {
        return map.entrySet();
    }
}
