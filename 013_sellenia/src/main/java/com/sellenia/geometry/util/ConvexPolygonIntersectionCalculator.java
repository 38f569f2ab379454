package com.sellenia.geometry.util;

import com.sellenia.geometry.Polygon;

/***
 * Interface for calculating the intersection of 2 convex polygons.
 * 
 */
public interface ConvexPolygonIntersectionCalculator {

	/** Computes the exact intersection between 2 convex polygons.
	 *  Empty polygon is returned if there are no intersection
	 * @param convexPolygon1 A convex polygon.
	 * @param convexPolygon2 Another convex polygon.
	 * @return Intersection of polygon1 and polygon2.
	 */
	Polygon calculateIntersectionOfConvexPolygons(Polygon convexPolygon1,
			Polygon convexPolygon2);

}
