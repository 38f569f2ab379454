package com.sellenia.geometry.util;

import com.sellenia.geometry.Polygon;

import java.util.List;

/**
 * 
 * The PolygonIntersectionCalculator calculates the
 * intersection between a base polygon and a convex
 * input polygon.
 * It returns a list of polygons that is the result of
 * intersection.
 *
 */

public interface PolygonIntersectionCalculator {

    /**
     * The method is called when the base polygon is defined.
     * Any consecutive call to this with another polygon
     * as a parameter replaces the previous base polygon.
     * @param convexPolygon the polygon that we want to
     * keep as base polygon.
     */
    public abstract void init(Polygon convexPolygon);

    /**
     * The intersection is a list of polygons that are the
     * intersection of the given polygon and the base polygon.
     * 
     * @param convexPolygon the convex polygon to intersect with the base polygon
     * @return the intersection polygons
     */
    public abstract List<Polygon> calculateIntersection(Polygon convexPolygon);

    /**
     * Returns the base polygon of the calculator.
     * @return the current base polygon
     */
    public abstract Polygon getBasePolygon();

}
