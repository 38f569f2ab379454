/*
 * Finds where a circle meets a straight line, and then keeps only the hits that lie on a given
 * edge. The Circle/Edge overload unpacks the coordinates and passes them to the numeric overload,
 * which solves a quadratic in the line parameter u. calculateEdgeIntersections takes those line
 * hits and keeps the ones whose getPositionOnLine value falls in [0,1]. main draws a sampled
 * circle and random test edges into named streams of a PrintStreamPool built from the first
 * argument.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.Circle;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Geometrical calculations.
 */
public class GeometryUtils {

	/**
	 * Calculate the intersections of the circle and the line going through the edge.
	 * 
	 * @param circle
	 *            circle to get intersection with
	 * @param edge
	 *            edge defining the line to get intersection with
	 * @return List containing zero, one or two points of intersection
	 */
	public static List<Point> calculateLineIntersections(Circle circle, Edge edge) {
		double x1 = edge.getBegin().getX();
		double y1 = edge.getBegin().getY();
		double x2 = edge.getEnd().getX();
		double y2 = edge.getEnd().getY();
		double x3 = circle.getX();
		double y3 = circle.getY();
		double r = circle.getRadius();

		return calculateLineIntersections(x1, y1, x2, y2, x3, y3, r);
	}

	public static List<Point> calculateLineIntersections(double x1, double y1, double x2, double y2, double x3, double y3, double r) {
		// Substituting P = P1 + u(P2 - P1) into (x - x3)² + (y - y3)² = r² gives a·u² + b·u + c =
		// 0. Here a is the squared edge length, and the endpoints must differ because u is later
		// divided by 2a. Example: edge (-30,0)-(30,0) and a circle of radius 20 at the origin give
		// a = 3600, b = -3600 and c = 500.
		double a = (Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
		double b = (2 * ((x2 - x1) * (x1 - x3) + (y2 - y1) * (y1 - y3)));
		// c equals the squared distance from the line start to the centre minus r²; it is negative
		// when the start lies inside the circle.
		double c = x3 * x3 + y3 * y3 + x1 * x1 + y1 * y1 - 2.0 * (x3 * x1 + y3 * y1) - r * r;
		double sqr = b * b - 4.0 * a * c;
		// With the example numbers, sqr = 3600² - 4·3600·500 = 5,760,000. A negative discriminant
		// means the line misses the circle.
		if (sqr < 0) {
			// There is no intersection
			return Collections.emptyList();
		} else if (Math.abs(sqr) < 1e-06) {
			// Line passes tangentially, there is one point
			double u = -b / (2.0 * a);
			double x = x1 + u * (x2 - x1);
			double y = y1 + u * (y2 - y1);
			Point p = new Point(x, y);
			ArrayList<Point> result = new ArrayList<Point>();
			result.add(p);
			return result;
		} else {
			// Line passes through circle, there are two points
			ArrayList<Point> result = new ArrayList<Point>();
			// Because a > 0, u1 > u2, so the first point in the list lies further along the
			// direction from begin to end. In the example, sqrt = 2400, u1 ≈ 0.833 and u2 ≈ 0.167,
			// which gives (20,0) and (-20,0).
			double u1 = (-b + Math.sqrt(sqr)) / (2.0 * a);
			double u2 = (-b - Math.sqrt(sqr)) / (2.0 * a);
			double x = x1 + u1 * (x2 - x1);
			double y = y1 + u1 * (y2 - y1);
			Point p = new Point(x, y);
			result.add(p);
			x = x1 + u2 * (x2 - x1);
			y = y1 + u2 * (y2 - y1);
			p = new Point(x, y);
			result.add(p);
			return result;
		}
	}
	
	/**
	 * Both endpoints count as on the edge, because the range test is inclusive. A tangent point
	 * yields at most one result.
	 */
	public static List<Point> calculateEdgeIntersections(Circle circle, Edge edge) {
		List<Point> lineIntersections = calculateLineIntersections(circle, edge);
		if (lineIntersections.isEmpty()) return Collections.emptyList();
		
		ArrayList<Point> result = new ArrayList<Point>();
		
		Iterator<Point> intersectionIterator = lineIntersections.iterator();
		while (intersectionIterator.hasNext()) {
			Point p = intersectionIterator.next();
			double posOnEdge = edge.getPositionOnLine(p);
			if (posOnEdge >= 0 && posOnEdge <= 1) {
				result.add(p);
			}
		}
		
		return result;
		
	}
	

	/**
	 * args[0] must be present; the PrintStreamPool is built from it, and closeAll flushes the
	 * named outputs at the end.
	 */
	public static void main(String[] args) {
		PrintStreamPool pool = new PrintStreamPool(args[0]);
		
		testCircleEdgeIntersections(pool);
		
		pool.closeAll();
		
	}

	/**
	 * Writes 360 circle samples (one per degree), then 40 random edges with endpoints uniform in
	 * [-30,30) on both axes. Each edge's intersections are tagged with the test index i, so they
	 * can be matched to the edge in the lines output.
	 */
	private static void testCircleEdgeIntersections(PrintStreamPool pool) {
		int numberOfTests = 40;
		
		double w = 60;
		double h = 60;
		
		// Circle at the origin
		double x0 = 0;
		double y0 = 0;
		double r = 20;
		
		Random random = new Random();
		
		Circle c = new Circle(x0, y0, r);
		PrintStream circleOut = pool.getOutput("circle");
		
		// The samples ignore x0 and y0, so they match circle c only while its centre stays at the
		// origin.
		for (int angle = 0; angle < 360; angle++) {
			double x = r * Math.cos(Math.toRadians(angle));
			double y = r * Math.sin(Math.toRadians(angle));
			circleOut.println(x + "\t" + y);
		}
		
		PrintStream intersectionsOut = pool.getOutput("edgeIntersections");
		PrintStream linesOut = pool.getOutput("lines");
		for (int i = 0; i < numberOfTests; i++) {
			// Random edge
			double x1 = w * random.nextDouble() - w/2.0;
			double y1 = h * random.nextDouble() - h/2.0;
			double x2 = w * random.nextDouble() - w/2.0;
			double y2 = h * random.nextDouble() - h/2.0;
			
			// Each edge is written as two point lines followed by two blank lines, which separate
			// one edge's block from the next.
			linesOut.println(x1 + "\t" + y1 + "\t" + i);
			linesOut.println(x2 + "\t" + y2 + "\t" + i);
			linesOut.println();
			linesOut.println();
			
			Edge edge = new Edge(new Point(x1, y1), new Point(x2, y2));
			List<Point> intersections = calculateEdgeIntersections(c, edge);
			
			// Print the intersections
			Iterator<Point> pointIterator = intersections.iterator();
			while (pointIterator.hasNext()) {
				Point p = pointIterator.next();
				intersectionsOut.println(p.getX() + "\t" + p.getY() + "\t" + i);
			}
			
		}
		
	}
	
}
