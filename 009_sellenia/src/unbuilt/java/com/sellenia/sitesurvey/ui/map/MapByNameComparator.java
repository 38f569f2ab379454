/*
 * Orders maps for display: HiddenAccessPointsMap instances sort last, NullMap instances just
 * before them, and all other maps by name, ignoring case.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.survey.model.map.HiddenAccessPointsMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.Comparator;

public class MapByNameComparator implements Comparator<Map> {

    /**
     * Stateless, so one shared instance serves all callers.
     */
    public static final Comparator<Map> INSTANCE = new MapByNameComparator();

    @Override
    public int compare(Map element1, Map element2) {
        boolean is1HidingMap = element1 instanceof HiddenAccessPointsMap;
        boolean is2HidingMap = element2 instanceof HiddenAccessPointsMap;
        if (is1HidingMap && is2HidingMap) {
            return 0;
        } else if (is1HidingMap) {
            return 1;
        } else if (is2HidingMap) {
            return -1;
        }

        boolean is1NullMap = element1 instanceof NullMap;
        boolean is2NullMap = element2 instanceof NullMap;
        if (is1NullMap && is2NullMap) {
            return 0;
        } else if (is1NullMap) {
            return 1;
        } else if (is2NullMap) {
            return -1;
        }

        String name1 = element1.getName();
        String name2 = element2.getName();
        // Names are upper-cased before comparing, so "beta" and "Alpha" compare as BETA and ALPHA,
        // and Alpha sorts first.
        return name1.toUpperCase().compareTo(name2.toUpperCase());
    }

}
