/*
 * Contract for reading one property, or all properties as a map, from an object.
 */
package com.sellenia.util.property;

import java.util.Map;

public interface PropertyResolver {

    public String getProperty(Object key, Object obj);

    public Map getProperties(Object obj);

}
