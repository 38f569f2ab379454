/*
 * Orders maps by name ignoring case, with NullMap instances sorted ahead of all real maps and
 * treated as equal to each other.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.Comparator;

public class MapByNameComparator implements Comparator<Map> {

    public static final Comparator<Map> INSTANCE = new MapByNameComparator();

    public MapByNameComparator() {
    }

    @Override
    public int compare(Map o1, Map o2) {
        boolean isNullMap1 = o1 instanceof NullMap;
        boolean isNullMap2 = o2 instanceof NullMap;

        // A NullMap sorts before any real map, so a placeholder map always comes first in a sorted
        // list.
        if (isNullMap1 && !isNullMap2) {
            return -1;
        }
        if (!isNullMap1 && isNullMap2) {
            return 1;
        }
        if (isNullMap1 && isNullMap2) {
            return 0;
        }

        String name1 = o1.getName();
        String name2 = o2.getName();
        // Both names are upper-cased, e.g. "basement" and "Basement" compare equal.
        return name1.toUpperCase().compareTo(name2.toUpperCase());
    }
}
