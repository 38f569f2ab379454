/*
 * Holds an ordered polyline of 2D points with a layer name. The constructor copies the caller's
 * list, so later changes to that list do not reach this path, while the accessors read the copy by
 * count or index.
 */
package com.sellenia.sitesurvey.ui.cad.svg;

import com.sellenia.geometry2d.Point2D;

import java.util.ArrayList;
import java.util.List;

public class SVGEdgePath {

    private final List<Point2D> points;

    private final String layer;

    public SVGEdgePath(List<Point2D> pointList, String layer) {
        // A null pointList makes the ArrayList copy constructor throw NullPointerException.
        points = new ArrayList<Point2D>(pointList);
        this.layer = layer;
    }

    public int getCount() {
        return points != null ? points.size() : 0;
    }

    public Point2D get(int index) {
        return points != null ? points.get(index) : null;
    }

    public String getLayer() {
        return layer;
    }

    @Override
    public String toString() {
        String pointStr = "";
        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                pointStr += points.get(i);
                pointStr += ", ";
            }
        }
        return "SVGEdgePath [" + pointStr + "layer=" + layer + "]";
    }

    /**
     * Returns the internal copy itself, so changes made through it change this path.
     */
    public List<Point2D> getPoints() {
        return points;
    }

}
