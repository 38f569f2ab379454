/*
 * Collects triangle polygons in insertion order and keeps an index from each vertex Point to the
 * triangles that use it, so callers can walk either all triangles or those around one point.
 * addTriangle fills both structures together until freeze is called; reset empties them and allows
 * additions again.
 */
package com.sellenia.geometry;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Triangulation {

	LinkedList<Polygon> triangles;
	/**
	 * Lookups rely on Point's equals and hashCode.
	 */
	HashMap<Point,LinkedList<Polygon>> pointAssociations;
	private boolean frozen=false;
	
	public Triangulation(){
		triangles = new LinkedList<Polygon>();
		pointAssociations = new HashMap<Point,LinkedList<Polygon>>();
	}
	
	public void reset(){
		triangles.clear();
		pointAssociations.clear();
		frozen = false;
	}
	
	public void freeze(){
		frozen=true;
	}
	
	/**
	 * A point that was never added has no entry, so get returns null and iterator() throws
	 * NullPointerException.
	 */
	public Iterator<Polygon> getTriangles(final Point p){
		return pointAssociations.get(p).iterator();
	}
	
	/**
	 * Returns the internal list itself, so changes made through it bypass the point index and the
	 * frozen check.
	 */
	public List<Polygon> getTriangleList(){
		return triangles;
	}
	
	public Iterator<Polygon> getTriangleIterator(){
		return triangles.iterator();
	}
	
	/**
	 * A frozen instance rejects the triangle, prints the same error message used for a
	 * non-triangle and returns false.
	 */
	public boolean addTriangle(final Polygon triangle){
		if (isTriangle(triangle) && !frozen){
			triangles.add(triangle);
			Iterator<Point> pointIter = triangle.getPoints().iterator();
			while (pointIter.hasNext()) {
                Point nextPoint = pointIter.next();
                // A point listed twice in the polygon gets the triangle added twice to its list.
                LinkedList<Polygon> triangleList = pointAssociations.get(nextPoint);
                if (triangleList==null){
                	triangleList = new LinkedList<Polygon>();
                	pointAssociations.put(nextPoint,triangleList);
                }
                triangleList.add(triangle);
            }	
			return true;
		}else{
			System.err.println("Internal error @ Triangulation.addTriangle(Polygon p): Input is not a triangle");
			return false;
		}
		
	}
	
	public boolean isTriangle(final Polygon p){
		return true;
	}
	
	public void printTriangles(){
		Iterator<Polygon> iter = triangles.iterator();
		int id=0;
		while (iter.hasNext()) {
            Polygon poly = iter.next();
            Iterator<Point> pointIter = poly.getPoints().iterator();
            System.err.println("Triangle "+id+":");
            while (pointIter.hasNext()) {
                Point nextPoint = pointIter.next();
                System.err.println("\t"+nextPoint);
            }
            id++;
		}
	}
	
	/**
	 * Writes a "#Triangle id:" header, each vertex through printXY with the id, and two blank
	 * lines after every triangle.
	 */
	public void printTriangles(PrintStream out){
		Iterator<Polygon> iter = triangles.iterator();
		int id=0;
		while (iter.hasNext()) {
            Polygon poly = iter.next();
            Iterator<Point> pointIter = poly.getPoints().iterator();
            out.println("#Triangle "+id+":");
            while (pointIter.hasNext()) {
                Point nextPoint = pointIter.next();
                nextPoint.printXY(out,id);
            }
            out.println();
            out.println();
            id++;
		}
	}
	
	
}
