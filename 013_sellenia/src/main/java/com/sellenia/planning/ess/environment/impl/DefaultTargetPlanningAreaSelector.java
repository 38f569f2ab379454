/*
 * Builds a planning area from two input areas by taking the enclosing polygon of each and unioning
 * the two results through PolygonUtils2D. A null or empty area, or one whose enclosing polygon is
 * empty, becomes null, and that null reaches the union inside its one-element list.
 */
package com.sellenia.planning.ess.environment.impl;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.util.PolygonUtils2D;
import com.sellenia.planning.ess.environment.TargetPlanningAreaSelector;

import java.util.Collections;
import java.util.List;

public class DefaultTargetPlanningAreaSelector implements
        TargetPlanningAreaSelector {

    @Override
    public List<MultiPolygon2D> selectTargetPlanningArea(MultiPolygon2D area1,
            MultiPolygon2D area2) {
        MultiPolygon2D enclosing1 = enclosingPolygon(area1);
        MultiPolygon2D enclosing2 = enclosingPolygon(area2);
        return createArea(enclosing1, enclosing2);
    }

    private MultiPolygon2D enclosingPolygon(MultiPolygon2D area) {
       if (area == null || area.isEmpty()) {
           return null;
       }
       MultiPolygon2D enclosingPolygon = area.getEnclosingPolygon();
       if (enclosingPolygon.isEmpty()) {
           return null;
       }
       return enclosingPolygon;
    }

    private List<MultiPolygon2D> createArea(MultiPolygon2D area1,
            MultiPolygon2D area2) {
        // Each side is wrapped in a one-element list because union takes lists, and the list union
        // returns is passed back unchanged.
        return PolygonUtils2D.union(Collections.singletonList(area1),
                Collections.singletonList(area2));
    }

}
