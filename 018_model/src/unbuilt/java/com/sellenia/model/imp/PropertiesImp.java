/*
 * Keeps string properties in key insertion order: the map holds the values, and a parallel list
 * records each key once, in the order it was first set, so iteration, the key list and conversion
 * all follow that list.
 */
package com.sellenia.model.imp;

import com.sellenia.model.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An implementation of {@link Properties} interface.
 * 
 */
public class PropertiesImp implements Properties {
    
    private List keyList = new ArrayList();
    private Map properties = new HashMap();
    
    // ================================================================
    // Properties
    
    public void setProperty(String key, String value) {
        // Overwriting an existing key keeps its original position, while removing a key and
        // setting it again moves it to the end.
        if (!properties.containsKey(key)) {
            keyList.add(key);
        }
        properties.put(key, value);
    }

    public void removeProperty(String key) {
        properties.remove(key);
        keyList.remove(key);
    }

    public void clear() {
        keyList.clear();
        properties.clear();
    }

    public String getValue(String key) {
        Object val = properties.get(key);
        return val != null ? val.toString() : null;
    }

    public Iterator keyIterator() {
        return keyList.iterator();
    }
    
    public List getKeyList() {
        return Collections.unmodifiableList(keyList);
    }
    
    /** * <p> * Convert these properties to {@link java.util.Properties}.
     * </p>
     */
    public java.util.Properties convertToJavaUtilProperties() {
        java.util.Properties props2 = new java.util.Properties();
        for (Iterator i = keyIterator(); i.hasNext();) {
            Object key = i.next();
            // java.util.Properties rejects null keys and values, so a key stored with a null value
            // makes this throw NullPointerException.
            props2.put(key, getValue((String) key));
        }
        return props2;
    }
    
}
