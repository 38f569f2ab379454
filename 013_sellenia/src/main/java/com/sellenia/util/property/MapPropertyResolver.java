/*
 * Resolves properties by treating the object itself as a Map, so any object that is not a map
 * gives null for a single key and an empty map overall.
 */
package com.sellenia.util.property;

import java.util.Collections;
import java.util.Map;

public class MapPropertyResolver implements PropertyResolver {


    public String getProperty(Object key, Object obj) {
        return (obj instanceof Map) ? (String) ((Map) obj).get(key) : null;
    }

    public Map getProperties(Object obj) {
        return (obj instanceof Map) ? (Map) obj : Collections.EMPTY_MAP;
    }
}
