package com.sellenia.geometry.util;

import com.sellenia.geometry.ModifiablePolygon;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 *  Triangulator implements the Triangulation interface.
 */
public class TriangulatorImp implements Triangulator {

 /** An item from the real mathematical world that does not exist here
  * in the world of computer arithmetics. So close yet too far.
  */
 private  static final double EPSILON = 1.0e-6;

 public static final double twoTimesPi = 2 * Math.PI;


 public Triangulation getTriangulation(Polygon poly,IdentityPointFactory pointFactory) {
 	Triangulation triangulation=getTriangulation(poly);
 	return triangulation;
 }
 


 /** Divides the given polygon into triangles. Degenerate input such as a
  * polygon of one or two points gives an empty triangulation.
  */
 @Override
 public Triangulation getTriangulation(Polygon originalPolygon) {

  // Works on a separate polygon so the removals below leave originalPolygon's point list
  // unchanged.
  ModifiablePolygon polygon = new ModifiablePolygon();

  Iterator originalIter = originalPolygon.getPoints().iterator();
  while(originalIter.hasNext()) {
   polygon.addPoint((Point)originalIter.next());
  }


  // Remove consecutive duplicate points
  Iterator<Point> pointIter = polygon.getPolygon().getPoints().iterator();
  LinkedList<Point> duplicates = new LinkedList<Point>();
  Point previousPoint=null;
  while(pointIter.hasNext()) {
   Point point = pointIter.next();
   if(previousPoint == null) {
    previousPoint = point;
    continue;
   }
   if(previousPoint.isSame(point)) {
    duplicates.add(point);
   } else {
    previousPoint = point;
   }
  }

  // Duplicates are collected first and removed afterwards, outside the iteration over the points.
  pointIter = duplicates.iterator();
  while(pointIter.hasNext()) {
   polygon.removePoint(pointIter.next());
  }

  Triangulation triangulation = new Triangulation();
  // A polygon with one or two points gives an empty triangulation; one with three points, a closed
  // segment, ends with no triangles below.
  if( polygon.size() < 3 ) {
   return triangulation;
  }
  // Four points make a closed triangle, which is used directly unless two of its corners coincide.
  if( polygon.size() == 4 ) {
   Polygon poly = polygon.getPolygon();
   Point p1 = poly.getPoints().get(0);
   Point p2 = poly.getPoints().get(1);
   Point p3 = poly.getPoints().get(2);

   if(p1.isSame(p2) || p2.isSame(p3) || p1.isSame(p3)) {
    return triangulation;
   }

   Polygon p = getTriangle(p1,p2,p3);
   triangulation.addTriangle(p);
   return triangulation;
  }
  

  
  TreeSet<Point> concaveVertices= polygon.getConcaveVertices();
  // Get points into array for convenience
  List<Point> points = polygon.getPolygon().getPoints();
  Point[] pointArray = new Point[points.size()];
  int k = 0; 
  Iterator<Point> pointIter2=points.iterator();
  while(pointIter2.hasNext()) {
   pointArray[k++] = pointIter2.next();
  }

  TreeSet<Integer> activeIndices = new TreeSet<Integer>();
  // The last index is excluded because the last point repeats the first.
  for ( k = 0; k < pointArray.length-1; k++ ) {
   activeIndices.add(k);
  }

  // this variable is used to keep track of removed indices
  LinkedList<Integer> toBeRemoved = new LinkedList<Integer>();
  // Each pass clips at most one ear, removing its middle vertex.
  while( activeIndices.size() > 3 ) {
   toBeRemoved.clear();
   // Find a triangle in the polygon
   Iterator<Integer> intIter = activeIndices.iterator();
   int prev = intIter.next().intValue();
   int target = intIter.next().intValue();
   int next;
   while( intIter.hasNext() ) {
    next = intIter.next().intValue();
    if( isAnEar(pointArray[prev],
                pointArray[target],
                pointArray[next],
                concaveVertices) ) {
     triangulation.addTriangle(getTriangle(pointArray[prev],
                                           pointArray[target],
                                           pointArray[next]));
     polygon.removePoint(pointArray[target]);     // remove polygon vertex
     toBeRemoved.add(target);
     // Removing a vertex can change whether its neighbours are concave, so the set is recomputed.
     concaveVertices = polygon.getConcaveVertices();// update concave vertex set
     break;
    } else {
     prev = target;
     target = next;
    }
   }
   // No ear found, give up with the triangles found so far
   if( toBeRemoved.isEmpty() ) {
    return triangulation;
   }
   intIter = toBeRemoved.iterator();
   while(intIter.hasNext()) {
    activeIndices.remove(intIter.next());
   }
   // The three remaining vertices form the last triangle; the loop then ends because the size is
   // no longer above three.
   if(activeIndices.size() == 3) {
    intIter = activeIndices.iterator();
    prev = intIter.next().intValue();
    target = intIter.next().intValue();
    next = intIter.next().intValue();
    triangulation.addTriangle(getTriangle(pointArray[prev],
                                          pointArray[target],
                                          pointArray[next]));
   }
  }
  return triangulation;
 }

 public static Polygon getTriangle(Point p1, Point p2, Point p3) {
  ModifiablePolygon triangle = new ModifiablePolygon();
  triangle.addPoint(p1);
  triangle.addPoint(p2);
  triangle.addPoint(p3);
  triangle.addPoint(p1);
  return triangle.getPolygon();
 }

 /** Checks whether target is an ear: it is not a concave vertex and no
  * concave vertex other than the triangle's corners lies inside the
  * triangle prev-target-next.
  */
 public boolean isAnEar(Point prev,
                        Point target,
                        Point next,
                        TreeSet<Point> concaveVertices) {

  // Without concave vertices the polygon is convex and every vertex is an ear.
  if(concaveVertices.isEmpty()) return true;

  if( !concaveVertices.contains(target) ) {
   Polygon triangle = getTriangle(prev, target, next);
   Iterator<Point> iter = concaveVertices.iterator();

   while(iter.hasNext()) {
    Point nextPoint = iter.next();
    if(triangle.includes(nextPoint)) {
     boolean isTriangleCorner = false;
     Iterator<Point> tIter = triangle.getPoints().iterator();
     while(tIter.hasNext() && !isTriangleCorner) {
      Point tPoint = tIter.next();
      double distance = tPoint.distance(nextPoint) ;
      // A concave point within EPSILON of a corner counts as that corner, not as a point inside
      // the triangle.
      if( distance < EPSILON ) {
       isTriangleCorner = true;
      }
     }
     if( !isTriangleCorner ) {
      return false;
     }
    }
   }

   return true;
  }
  return false;
 }

 /**
  * Exercises the degenerate case of eight identical points.
  */
 public static void main(String args[]) {
	 ModifiablePolygon p = new ModifiablePolygon();
		p.addPoint(new Point(0.0, 0.0));
		p.addPoint(new Point(0.0, 0.0));
		p.addPoint(new Point(0.0, 0.0));
		p.addPoint(new Point(0.0, 0.0));
		p.addPoint(new Point(0.0, 0.0));
		p.addPoint(new Point(0.0, 0.0));
		p.addPoint(new Point(0.0, 0.0));
		p.addPoint(new Point(0.0, 0.0));
		TriangulatorImp t=new TriangulatorImp();
		t.getTriangulation(p.getPolygon());
 }

}
