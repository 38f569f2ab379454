package com.sellenia.geometry;

import java.io.PrintStream;
import java.util.Collection;

//
// An Area instance represents a set of Points on a plane.
// The set is the interior of a Polygon, minus the interior
// of some number of Polygons that are explicitly excluded
// from the set.
//
public class Area {

    /**
     * A null outer polygon means an empty Area that contains no points.
     */
    private Polygon outerPolygon;
    /**
     * Null means no excluded polygons. Null and an empty array are not interchangeable, because
     * equals() treats them differently.
     */
    private Polygon[] innerPolygons;

    // Standard constructor: outerPolygon may be null if the intention
    // is to create an "empty" Area.
    //
    public Area(Polygon outerPolygon, Polygon[] innerPolygons) {
        this.outerPolygon = outerPolygon;
        this.innerPolygons = innerPolygons;
    }

    // Copy constructor
    //
    public Area( Area oldArea) {
        // Builds new Polygon instances instead of sharing references. A null inner array stays
        // null rather than becoming empty.
        outerPolygon = (oldArea.outerPolygon != null) ? new Polygon(oldArea.outerPolygon) : null;
        if (oldArea.innerPolygons != null) {
            innerPolygons = new Polygon[oldArea.innerPolygons.length];
            for (int i = 0; i < innerPolygons.length; i++) {
                innerPolygons[i] = new Polygon(oldArea.innerPolygons[i]);
            }
        } else {
            innerPolygons = null;
        }
    }

    // The polygons are a collection where one polygon is the outer
    // polygon and the rest are inner polygons. If it is impossible
    // without ambiguity to establish some polygon as the outer
    // polygon, an exception will be thrown.
    //
    public Area( Collection polygons) {
        // An empty collection gives an empty Area. A single polygon becomes the outer polygon, and
        // the inner array is null rather than empty.
        if (polygons.isEmpty()) {
            outerPolygon = null;
            innerPolygons = null;
        } else if (polygons.size() == 1) {
            outerPolygon = (Polygon) polygons.iterator().next();
            innerPolygons = null;
        } else {
            Polygon[] pols = new Polygon[polygons.size()];
            // Every element must be a Polygon, or toArray throws ArrayStoreException.
            polygons.toArray(pols);

            // The first polygon, in iteration order, that includes every other one becomes the
            // outer polygon. The rest keep their order as inner polygons. This takes up to n*(n-1)
            // includes() calls.
            Search:
            for (int i = 0; i < pols.length; i++) {
                Polygon pol = pols[i];
                for (int j = 0; j < pols.length; j++) {
                    if ((i != j) && (! pol.includes(pols[j])))  {
                        // One of the polygons is not in pol.
                        // -- Try next polygon
                        continue Search;
                    }
                }
                outerPolygon = pol;
                innerPolygons = new Polygon[pols.length - 1];
                for (int j = 0, k = 0; j < pols.length; j++) {
                    if (i != j) {
                        innerPolygons[k++] = pols[j];
                    }
                }
                return;
            }

            // No outer polygon was found
            // -- Ambiguous.
            throw new IllegalArgumentException("None of the polygons contains the others");
        }
    }

    public Polygon getOuterPolygon() {
        return outerPolygon;
    }

    public Polygon[] getInnerPolygons() {
        return innerPolygons;
    }

    public boolean includes(Point p) {

        // An empty Area (null outer polygon) excludes every point.
        if (outerPolygon == null || outerPolygon.isOutside(p)) {
            // Only points inside the outer polygon can be in the Area.
            return false;
        } else if (innerPolygons != null) {
            for (int i = 0; i < innerPolygons.length; i ++) {
                if (innerPolygons[i].includes(p)
                &&  (! innerPolygons[i].onEdge(p))) {
                    // Points strictly inside any of the innerPolygons
                    // are not in the Area; points on their edges are.
                    return false;
                }
            }
        }
        return true;
    }

    public int size() {
        int result = 0;
        // The result is 0 for an empty Area.
        if (outerPolygon != null) {
            result += outerPolygon.size();
        }
        if (innerPolygons != null) {
            for (int i = 0; i < innerPolygons.length; i++) {
                result += innerPolygons[i].size();
            }
        }
        return result;
    }

    public int hashCode() {
        // Every Area with a null outer polygon equals every other such Area, whatever its inner
        // polygons, so all of them must hash alike.
        if (outerPolygon == null) {
            return 0;
        }
        int result = outerPolygon.hashCode();
        if (innerPolygons != null) {
            // Two equal inner polygons cancel out. For example, hashes 5 and 5 XOR to 0, leaving
            // only the outer hash.
            for (int i = 0; i < innerPolygons.length; i++) {
                // Using a bitwise exclusive or operation to
                // calculate the Area hashcode ensures that
                // the hashcode does not depend on the order
                // in which the inner polygons are defined.
                result ^= innerPolygons[i].hashCode();
            }
        }
        return result;
    }

    // Two Areas are equal when their outer polygons are equal and
    // they have the same inner polygons, in any order.
    //
    public boolean equals(Object o) {

        if (! (o instanceof Area)) {
            return false;
        }

        Area a = (Area) o;

        // When the outer polygon is null, the inner polygons are not compared.
        if (outerPolygon == null) {
            return (a.outerPolygon == null);
        }

        if (! outerPolygon.equals(a.outerPolygon)) {
            // The outer polygons are not equal
            // -- Areas are not equal.
            return false;
        }

        if (innerPolygons == null) {
            return (a.innerPolygons == null);
        }

        if (a.innerPolygons == null || innerPolygons.length != a.innerPolygons.length) {
            // The inner polygons are not equal
            // -- Areas are not equal.
            return false;
        }


        for (int i = 0; i < innerPolygons.length; i++) {
            boolean found = false;
            for (int j = 0; j < a.innerPolygons.length; j++) {
                if (innerPolygons[i].equals(a.innerPolygons[j])) {
                    found = true;
                    break;
                }
            }
            if (! found) {
                return false;
            }
        }

        return true;
    }

    public void print(PrintStream out) {
        // The outer header is always printed, even for an empty Area. The inner header is printed
        // only when the inner array is non-null.
        out.println("# Outer polygon");
        if (outerPolygon != null) {
            outerPolygon.print(out);
        }
        if (innerPolygons != null) {
            out.println("# Inner polygons");
            for (int i = 0; i < innerPolygons.length; i++) {
                innerPolygons[i].print(out);
            }
        }
    }

    public void print(Point origo, double edge, PrintStream out) {
        out.println("# Outer polygon");
        if (outerPolygon != null) {
            outerPolygon.print(origo, edge, out);
        }
        if (innerPolygons != null) {
            out.println("# Inner polygons");
            for (int i = 0; i < innerPolygons.length; i++) {
                innerPolygons[i].print(origo, edge, out);
            }
        }
    }

    public String toString(int strLen) {
        String fullString = toString();
        // A negative strLen makes substring throw StringIndexOutOfBoundsException.
        return (fullString.length() > strLen) ? fullString.substring(0, strLen) : fullString;
    }
}
