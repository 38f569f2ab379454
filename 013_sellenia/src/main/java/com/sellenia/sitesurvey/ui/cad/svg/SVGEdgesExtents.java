/*
 * Computes the extents once, in the constructor, by folding both end points of each edge into four
 * running bounds. The getters then only read the stored values.
 */
package com.sellenia.sitesurvey.ui.cad.svg;

import java.util.List;

/**
 * The bounding box of a layer's edges: the smallest and largest x and y of their end points. Without edges all four
 * are 0.
 */
public class SVGEdgesExtents {

    private double minX;
    private double maxX;
    private double minY;
    private double maxY;

    public SVGEdgesExtents(List<SVGEdge> edges) {
        // The first point seeds all four bounds, so they need no infinite start values. For the
        // edge (2,5)-(4,1), the seed gives x 2..2 and y 5..5, and the end point widens them to x
        // 2..4 and y 1..5.
        boolean first = true;
        for (SVGEdge edge : edges) {
            for (com.sellenia.geometry2d.Point2D point : new com.sellenia.geometry2d.Point2D[] { edge.getStart(), edge.getEnd() }) {
                if (first) {
                    minX = maxX = point.getX();
                    minY = maxY = point.getY();
                    first = false;
                } else {
                    minX = Math.min(minX, point.getX());
                    maxX = Math.max(maxX, point.getX());
                    minY = Math.min(minY, point.getY());
                    maxY = Math.max(maxY, point.getY());
                }
            }
        }
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    @Override
    public String toString() {
        return "SVGEdgesExtents [minX=" + minX + ", maxX=" + maxX + ", minY=" + minY + ", maxY=" + maxY + "]";
    }
}
