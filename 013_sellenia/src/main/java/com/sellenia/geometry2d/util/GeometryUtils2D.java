/*
 * Intersects a circle with the infinite line through an edge's two endpoints, returning zero, one
 * or two points. The public method unpacks the coordinates, and the private one shifts them so the
 * circle centre is the origin, solves there by the discriminant, and shifts the results back.
 */
package com.sellenia.geometry2d.util;

import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

import com.sellenia.geometry2d.Circle2D;
import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.Point2D;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GeometryUtils2D
{
	public static List<Point2D> calculateIntersectionsBetweenCircleAndLine(Circle2D circle, Edge2D edge)
	{
		double x1 = edge.getBegin().getX();
		double y1 = edge.getBegin().getY();
		double x2 = edge.getEnd().getX();
		double y2 = edge.getEnd().getY();
		double x3 = circle.getX();
		double y3 = circle.getY();
		double r = circle.getRadius();

		return calculateIntersectionsBetweenCircleAndLine(x1, y1, x2, y2, x3, y3, r);
	}

	/**
	* Intersects the infinite line through the two line points with the circle.
	*/
	private static List<Point2D> calculateIntersectionsBetweenCircleAndLine(double lineX1, double lineY1, double lineX2, double lineY2, double circleX, double circleY, double radius)
	{
		// Any NaN input gives an empty list rather than NaN points.
		if (Double.isNaN(lineX1) || Double.isNaN(lineY1) || Double.isNaN(lineX2) || Double.isNaN(lineY2) || Double.isNaN(circleX) || Double.isNaN(circleY) || Double.isNaN(radius))
			return Collections.emptyList();

		// use the circle as center

		double lineCX1 = lineX1 - circleX;
		double lineCY1 = lineY1 - circleY;
		double lineCX2 = lineX2 - circleX;
		double lineCY2 = lineY2 - circleY;

		double dx = lineCX2 - lineCX1;
		double dy = lineCY2 - lineCY1;

		double dr = sqrt(dx * dx + dy * dy);
		double dr2 = dr * dr;
		double D = lineCX1 * lineCY2 - lineCX2 * lineCY1;
		double D2 = D * D;

		// The discriminant r²·dr² − D² is negative when there is no intersection and near zero for
		// a tangent point. Example: unit circle at the origin and line (-2,0)-(2,0) give dr²=16
		// and D=0, so 16, yielding (1,0) and (-1,0).
		double sqr = (radius * radius) * dr2 - D2;
		if (sqr < 0)
		{
			// no intersections
			return Collections.emptyList();
		}

		// Identical line endpoints make dr2 and sqr zero, so this branch divides 0 by 0 and isOK
		// rejects the result.
		if (abs(sqr) < 1e-10)
		{
			// one intersection
			double x = D * dy / dr2;
			double y = -D * dx / dr2;

			Point2D p = new Point2D(x + circleX, y + circleY);
			if (p.isOK())
				return Collections.singletonList(p);

			return Collections.emptyList();
		}
		else
		{
			// two intersections
			double x1 = (D * dy + sgn(dy) * dx * sqrt(sqr)) / dr2;
			double y1 = (-D * dx + abs(dy) * sqrt(sqr)) / dr2;
			double x2 = (D * dy - sgn(dy) * dx * sqrt(sqr)) / dr2;
			double y2 = (-D * dx - abs(dy) * sqrt(sqr)) / dr2;

			Point2D p1 = new Point2D(x1 + circleX, y1 + circleY);
			Point2D p2 = new Point2D(x2 + circleX, y2 + circleY);

			if (p1.isOK() && p2.isOK())
				return Arrays.asList(p1, p2);

			return Collections.emptyList();
		}
	}

	/**
	 * Returns 1 for zero, so a horizontal line (dy 0) still gets two distinct x values.
	 */
	private static double sgn(double x)
	{
		if (x < 0)
			return -1;
		else
			return 1;
	}
}
