/*
 * Orders markers ascending by distanceTo(x, width) for one fixed x and width, using
 * Double.compare, so a NaN distance sorts after all numbers.
 */
package com.sellenia.sitesurvey.ui.levels;

import java.util.Comparator;

class DistanceComparator implements Comparator<Marker> {
    final int x;
    final int width;
    final MarkerModel markerModel;


    DistanceComparator(MarkerModel markerModel, int x, int width) {
        this.markerModel = markerModel;
        this.x = x;
        this.width = width;
    }

    @Override
    public int compare(Marker o1, Marker o2) {
        return Double.compare(o1.distanceTo(x, width), o2.distanceTo(x, width));
    }
}
