/*
 * Contract resolving a MapPoint to long ids, with map and iteration access.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;

import java.util.Iterator;
import java.util.Map;

public interface MapPointLookup {

    long[] lookup(MapPoint position);
    Map getMap();
    Iterator iterator();
}
