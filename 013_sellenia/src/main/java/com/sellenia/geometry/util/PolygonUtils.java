package com.sellenia.geometry.util;

import com.sellenia.geometry.ModifiablePolygon;
import com.sellenia.geometry.ModifiableRectangle;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Rectangle;
import com.sellenia.geometry.Triangulation;

import java.util.Iterator;

/**
 * Offers several utility methods to be used when polygons are
 * in use.
 */
public class PolygonUtils {

	/**
	 * Returns the integral center point of the given Polygon.
	 */
	public static Point getMassPoint(Polygon polygon) {
		Triangulator triangulator = getTriangulator();
		Triangulation triangulation = triangulator.getTriangulation(polygon);
		return getMassPoint(triangulation);
	}

	/**
	 * Gets the weighted mass point of the given polygon area. The weight is
	 * defined by the area.
	 * @param triangulation is a triangulation containing the description of a
	 * polygon area, which is not necessarily convex.
	 * @return the center of mass point.
	 */
	public static Point getMassPoint(Triangulation triangulation) {
		// No triangulation gives no mass point.
		if (triangulation == null) {
			return null;
		}

		AveragePoint avgPoint = new AveragePoint();

		Iterator<Polygon> triIter = triangulation.getTriangleIterator();

		while (triIter.hasNext()) {
			Polygon triPoly = triIter.next();
			Point massPoint = getTriangleMassPoint(triPoly);
			
			// Degenerate triangles have no centroid and add nothing to the area-weighted average.
			if (massPoint != null) {
				double area = getArea(triPoly);
				avgPoint.update(massPoint, area);
			}

		}

		return avgPoint.getPoint();

	}

	/**
	 * Gets the mass point of the given triangle polygon. The polygon contains
	 * 4 points, the last one being the same as the first one.
	 * @param trianglePolygon
	 */
	public static Point getTriangleMassPoint(Polygon trianglePolygon) {
		if (trianglePolygon == null) {
			return null;
		}
		// A closed triangle has four points with the last repeating the first; only the first
		// three are read.
		if (trianglePolygon.getPoints().size() < 4) {
			return null;
		}
		Iterator iter = trianglePolygon.getPoints().iterator();
		Point p1 = (Point) iter.next();
		Point p2 = (Point) iter.next();
		Point p3 = (Point) iter.next();

		return getTriangleMassPoint(p1, p2, p3);
	}

	/**
	 * Returns the centroid of the triangle as the intersection of two of its
	 * medians, or null if the triangle is degenerate.
	 */
	public static Point getTriangleMassPoint(Point p1, Point p2, Point p3) {
		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		double x3 = p3.getX();
		double y3 = p3.getY();

		double xa = (x2 + x3) / 2;
		double ya = (y2 + y3) / 2;
		double xb = (x1 + x3) / 2;
		double yb = (y1 + y3) / 2;

		double ax = xa - x1;
		double ay = ya - y1;
		double bx = xb - x2;
		double by = yb - y2;

		// Cross product of the two medians' directions; it is zero when the medians are parallel,
		// which happens for collinear corners.
		double foo = ax * by - bx * ay;

		if (foo == 0) {
			return null;
		}

		// Fraction along the median from p2. Example (0,0),(6,0),(0,6): foo = 27 and tb = 18/27 =
		// 2/3, giving the centroid (2,2).
		double tb = (ax * (y1 - y2) - ay * (x1 - x2)) / foo;

		double x0 = x2 + tb * bx;
		double y0 = y2 + tb * by;


		return new Point(x0, y0);
	}

	
	public static boolean polygonsIntersect(Triangulation triangulation1,Triangulation triangulation2)
	{
		ConvexPolygonIntersectionCalculator pimp = getConvexIntersectionCalculator();
		
		Iterator<Polygon> polyIter1=triangulation1.getTriangleIterator();
		while(polyIter1.hasNext()){
			Polygon triangle1=polyIter1.next(); 
			Iterator<Polygon> polyIter2=triangulation2.getTriangleIterator();
			while(polyIter2.hasNext()){
				Polygon triangle2=polyIter2.next();
				Polygon intersectionPoly=pimp.calculateIntersectionOfConvexPolygons(triangle1,triangle2);	
				// Triangles that only touch along an edge or at a point give near-zero area, which
				// does not count as intersecting.
				if(getArea(intersectionPoly)>0.000001){
					return true;}
				
			}
		}
	
		return false;
	}

	
	
	public static ConvexPolygonIntersectionCalculator getConvexIntersectionCalculator() {
		return new ConvexPolygonIntersectionCalculatorImp();
	}

	public static Triangulator getTriangulator() {
		return new TriangulatorImp();
	}
	
	public static PolygonIntersectionCalculator getIntersectionCalculator() {
		return new PolygonIntersectionCalculatorImp();
	}
	
	/**
	* Returns the area of the polygon.
	* @return The area of the polygon, 0 if area cannot be calculated.
	*/
	public static double getArea(Polygon p ) {
		// A closed polygon of three or fewer points is at most a segment.
		if( p.getPoints().size() <= 3 ) {
			return 0.0;
		}
		if( p.getPoints().size() == 4 ) {
			Iterator<Point> pIter=p.getPoints().iterator();
			Point p1=pIter.next();
			Point p2=pIter.next();
			Point p3=pIter.next();
			
			// Heron's formula from the side lengths
			double a=p1.distance(p2);
			double b=p2.distance(p3);
			double c=p1.distance(p3);
		
			// A zero-length side means the triangle is degenerate.
			if(a==0 || b==0 || c==0) return 0.0;
			
				// Example (0,0),(10,0),(10,10): a = b = 10, c ≈ 14.142, s ≈ 17.071, and the
				// product ≈ 2500 gives an area of 50.
				double s=0.5*(a+b+c);
				
				
				double areaSqrt = (s*(s-a)*(s-b)*(s-c));
				// Rounding can push the product of a near-flat triangle slightly below zero.
				if(areaSqrt < 0.0 ) {
					return 0.0;
				}
				double area=Math.sqrt(areaSqrt);
			
		return area;
		} 
		// Larger polygons are triangulated and the triangle areas summed; when the triangulation
		// stops early, only the triangles it found are summed.
		TriangulatorImp t=new TriangulatorImp();
		Triangulation tria = t.getTriangulation(p);
		double area=0.0;
		Iterator iter=tria.getTriangleIterator();
		while(iter.hasNext()){
			Polygon poly=(Polygon)iter.next();
			
			area=area+getArea(poly);
			}
		
      return area;
   }
	
	
	/**
	 * Calculates and returns the minimum envelope rectangle for 
	 * the given polygon.
	 * 
	 * @param polygon is the polygon to calculate the envelope for.
	 * @return the minimum rectangle that is aligned so that its
	 * edges are parallel either to the x- or the y-axis.
	 */
	public static Rectangle getEnvelopeRectangle(Polygon polygon) {
		ModifiableRectangle rect = new ModifiableRectangle();
		Iterator<Point> pIter = polygon.getPoints().iterator();
		while ( pIter.hasNext() ) {
			Point p = pIter.next();
			rect.update(p);
		}
		return rect.getRectangle();
	}
	
	/**
	 * Returns a path between points starting from the startPoint and ending
	 * on endPoint. Currently the path is always the straight line between
	 * the two points; the polygon is not used.
	 * @param startPoint is an internal point of the shape.
	 * @param endPoint is an internal point of the shape.
	 * @param polygon is a container shape for the search purposes.
	 * @return an array containing startPoint and endPoint. */
	public static Point[] findShortestPathInsidePolygon(Point startPoint, Point endPoint,
	        Polygon polygon) {
		return new Point[] { startPoint, endPoint };
	}


	/**
	 * Prints the areas of two test polygons next to their expected values, 400 and 50.
	 */
	public static void main(String args[]) {


		ModifiablePolygon p = new ModifiablePolygon();
		p.addPoint(new Point(0.0, 0.0));
		p.addPoint(new Point(-10.0, 10.0));
		p.addPoint(new Point(10.0, 20.0));
		p.addPoint(new Point(30.0, 10.0));
		p.addPoint(new Point(20.0, 0.0));
		p.addPoint(new Point(10.0, 10.0));
		p.addPoint(new Point(0.0, 0.0));
		System.err.println("Area of the polygon is " + getArea(p.getPolygon()));
		System.err.println("Tarkistuslasku kasin = 400.0");
		
		p = new ModifiablePolygon();
  		p.addPoint(new Point(0.0, 0.0));
  		p.addPoint(new Point(10.0, 0.0));
  		p.addPoint(new Point(10.0, 10.0));
		p.addPoint(new Point(0.0, 0.0));
		System.err.println("Area of the polygon is " + getArea(p.getPolygon()));
		System.err.println("Tarkistuslasku kasin = 50.0");
		
	}
	


}
