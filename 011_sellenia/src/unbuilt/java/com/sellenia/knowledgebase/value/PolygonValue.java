/*
 * Exposes a polygon's vertices as a flat list of doubles, two dimensions per point, alongside
 * equality, hashing and text that come from the polygon.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.knowledgebase.Value;

import java.util.Iterator;

public class PolygonValue extends AbstractValue implements DiscreteValue {
    private Polygon polygon;

    public PolygonValue() {
    }

    public PolygonValue(Polygon polygon) {
        this.polygon = polygon;
    }

    /**
     * Copies into a new Polygon object, so the copy does not share the original's Polygon
     * instance.
     */
    public Value createCopy() {
        return new PolygonValue(new Polygon(polygon));
    }

    public int hashCode() {
        return polygon.hashCode();
    }

    public boolean equals(Object val) {
        if (!(val instanceof PolygonValue)) {
            return false;
        }
        return polygon.equals(((PolygonValue) val).polygon);
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public String toString() {
        return polygon.toString();
    }

    /**
     * Point k supplies dimension 2k as x and 2k+1 as y, so three points give 6 dimensions.
     */
    public int getDimensions() {
        return polygon.size() * 2;
    }
    
    /**
     * For dimension 5 the loop skips two points (5, then 3, then 1) and returns the third point's
     * y.
     */
    public double getDoubleValue(int dimension) {
        Iterator iter = polygon.getPoints().iterator();
        // Each point covers two dimensions: skip to the point holding the requested one
        for ( ; dimension >= 2 && iter.hasNext(); dimension -= 2) {
            iter.next();
        }
        if (dimension >= 2) {
            throw new IllegalArgumentException();
        }
        Point point = (Point) iter.next();
        switch (dimension) {
            case 0: return point.getX();
            case 1: return point.getY();
            default: throw new IllegalArgumentException();
        }
    }
}
