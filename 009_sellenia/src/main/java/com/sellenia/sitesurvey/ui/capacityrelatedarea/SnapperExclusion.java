/*
 * Holds the area points a snapper build must ignore; membership uses AreaPoint equality and
 * hashing, and a repeated point is stored once.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.survey.model.map.AreaPoint;

import java.util.HashSet;
import java.util.Set;

public class SnapperExclusion {

    private final Set<AreaPoint> areaPoints = new HashSet<>();

    public void addAreaPoint(AreaPoint point) {
        areaPoints.add(point);
    }

    public boolean isExcluded(AreaPoint area) {
        return areaPoints.contains(area);
    }



}
