/*
 * Orders maps by their toString text using the Collator for the default locale, so names compare
 * by locale rules rather than by raw character codes; compare fails on any argument that is not a
 * Map.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.model.map.Map;

import java.text.Collator;
import java.util.Comparator;

class MapNameComparator implements Comparator {

    final AccessPointService owner;

    MapNameComparator(AccessPointService owner) {
        super();
        this.owner = owner;
    }

    public int compareByName(Map map1, Map map2) {
        return Collator.getInstance().compare(map1.toString(), map2.toString());
    }

    @Override
    public int compare(Object value1, Object value2) {
        return compareByName((Map) value1, (Map) value2);
    }
}
