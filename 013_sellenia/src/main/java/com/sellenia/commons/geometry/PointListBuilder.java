/*
 * Fluent builder that collects points of Double in insertion order and hands them out as a list.
 */
package com.sellenia.commons.geometry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PointListBuilder {

    private LinkedList<Point<Double>> points = new LinkedList<Point<Double>>();



    public PointListBuilder add(double x, double y) {
        points.add(new Point<Double>(x, y));
        return this;
    }



    public List<Point<Double>> toList() {
        // Each call returns a fresh ArrayList, so later add calls do not change lists already
        // returned.
        return new ArrayList<Point<Double>>(points);
    }

}
