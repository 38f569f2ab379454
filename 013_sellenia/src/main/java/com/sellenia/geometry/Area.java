/*
 * Models a region as one outer polygon with optional inner polygons as holes. The collection
 * constructor picks as outer the first polygon that includes every other one and keeps the rest as
 * holes. includes tests the outer boundary first and then the holes. Equality and hashing ignore
 * the order of the inner polygons.
 */
package com.sellenia.geometry;

import java.io.PrintStream;
import java.util.Collection;

public class Area {

    private final Polygon outerPolygon;
    private final Polygon[] innerPolygons;

    public Area(Polygon outerPolygon, Polygon[] innerPolygons) {
	this.outerPolygon = outerPolygon;
	this.innerPolygons = innerPolygons;
    }

    public Area(Area area) {
	// Deep copy: each polygon is rebuilt with the Polygon copy constructor, so the copy shares no
	// Polygon objects with the source.
	outerPolygon = area.outerPolygon != null ? new Polygon(area.outerPolygon) : null;
	if (area.innerPolygons != null) {
	    innerPolygons = new Polygon[area.innerPolygons.length];
	    for (int i=0;i<innerPolygons.length;++i) {
		innerPolygons[i] = new Polygon(area.innerPolygons[i]);
	    }
	} else {
	    innerPolygons = null;
	}
    }

    public Area(Collection<Polygon> polygons) {
	if (polygons.isEmpty()) {
	    this.outerPolygon = null;
	    this.innerPolygons = null;
	    return;
	}
	// A single polygon becomes the outer one and innerPolygons stays null rather than an empty
	// array.
	if (polygons.size() == 1) {
	    this.outerPolygon = polygons.iterator().next();
	    this.innerPolygons = null;
	    return;
	}
	final Polygon[] arr = new Polygon[polygons.size()];
	polygons.toArray(arr);
	// Tries each polygon in turn as the outer one. For example, with [B, A, C] where A includes B
	// and C, B fails, A passes, and the holes become [B, C] in collection order.
	for (int i=0;i<arr.length;++i) {
	    Polygon candidate = arr[i];
	    for (int j=0;j<arr.length;++j) {
		if (i!=j && !candidate.includes(arr[j])) {
		    candidate = null;
		    break;
		}
	    }
	    if (candidate != null) {
		this.outerPolygon = candidate;
		innerPolygons = new Polygon[arr.length-1];
		for (int j=0, k=0;j<arr.length;++j) {
		    if (i!=j) {
			innerPolygons[k++] = arr[j];
		    }
		}
		return;
	    }
	}
	// Reached only when no polygon includes all of the others.
	throw new IllegalArgumentException("None of the polygons contains the others");
    }

    public Polygon getOuterPolygon() {
	return outerPolygon;
    }

    public Polygon[] getInnerPolygons() {
	return innerPolygons;
    }

    public boolean includes(Point point) {
	if (outerPolygon.isOutside(point)) {
	    return false;
	}
	if (innerPolygons != null) {
	    for (int i=0;i<innerPolygons.length;i++) {
	        // A point on a hole's edge still counts as inside the area; only a hole's interior
	        // excludes it.
	        if (innerPolygons[i].includes(point) && !innerPolygons[i].onEdge(point)) {
	            return false;
	        }
	    }
	}
	return true;
    }

    /**
     * Total vertex count over the outer and all inner polygons.
     */
    public int size() {
	int points = 0;
	if (outerPolygon != null) {
	    points += outerPolygon.size();
	}
	if (innerPolygons != null) {
	    for (int i=0;i<innerPolygons.length;++i) {
		points += innerPolygons[i].size();
	    }
	}
	return points;
    }

    public int hashCode() {
	if (outerPolygon == null) {
	    return 0;
	}
	int hash = outerPolygon.hashCode();
	if (innerPolygons != null) {
	    for (int i=0; i<innerPolygons.length; ++i) {
		// XOR is order-independent, so arrays holding the same inner polygons in any order hash
		// alike, which matches equals.
		hash ^= innerPolygons[i].hashCode();
	    }
	}
	return hash;
    }

    public boolean equals(Object obj) {
	if (!(obj instanceof Area)) {
	    return false;
	}
	final Area a = (Area) obj;
	if (outerPolygon == null) {
	    return a.outerPolygon == null;
	}
	if (!outerPolygon.equals(a.outerPolygon)) {
	    return false;
	}
	if (innerPolygons == null) {
	    return a.innerPolygons == null;
	}
	if (a.innerPolygons == null || innerPolygons.length != a.innerPolygons.length) {
	    return false;
	}
	// Each inner polygon of this area must equal some inner polygon of the other; the array
	// lengths must also match.
	int j = 0;
	for (int i=0; i<innerPolygons.length; ++i) {
	    boolean ok = false;
	    for (j=0; j<a.innerPolygons.length; ++j) {
		if (innerPolygons[i].equals(a.innerPolygons[j])) {
		    ok = true;
		    break;
		}
	    }
	    if (!ok) {
		return false;
	    }
	}
	return true;
    }

    public void print(PrintStream out) {
	out.println("# Outer polygon");
	if (outerPolygon != null) {
	    outerPolygon.print(out);
	}
	if (innerPolygons != null) {
	    out.println("# Inner polygons");
	    for (int i=0;i<innerPolygons.length;++i) {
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
	    for (int i=0;i<innerPolygons.length;++i) {
		innerPolygons[i].print(origo, edge, out);
	    }
	}
    }

    public String toString(int max) {
	final String str = toString();
	// The result is cut to at most max characters.
	return str.length() > max ? str.substring(0, max) : str;
    }
}
