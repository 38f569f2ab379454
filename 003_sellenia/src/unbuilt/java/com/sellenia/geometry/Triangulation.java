/*
 * Collects triangles in insertion order and indexes each one under every point in its point list,
 * so callers can find all triangles touching a point. After freeze, addTriangle rejects all input
 * until reset clears both collections and the flag.
 */
package com.sellenia.geometry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Triangulation
{

	LinkedList<Polygon> triangles = new LinkedList<Polygon>();

	HashMap<Point, LinkedList<Polygon>> pointAssociations = new HashMap<Point, LinkedList<Polygon>>();

	private boolean frozen = false;

	public void reset()
	{
		triangles.clear();
		pointAssociations.clear();
		frozen = false;
	}

	public void freeze()
	{
		frozen = true;
	}

	/**
	 * The point must belong to an added triangle; for any other point the map lookup yields null
	 * and the iterator call throws NullPointerException.
	 */
	public Iterator<Polygon> getTriangles(final Point p)
	{

		return pointAssociations.get(p).iterator();
	}

	/**
	 * Returns the live list, so changes made through it bypass the point index.
	 */
	public List<Polygon> getTriangleList()
	{
		return triangles;
	}

	public Iterator<Polygon> getTriangleIterator()
	{
		return triangles.iterator();
	}

	public boolean addTriangle(final Polygon triangle)
	{
		if (!isTriangle(triangle) || frozen)
		{
			System.err.println("Internal error @ Triangulation.addTriangle(Polygon p): Input is not a triangle");
			return false;
		}
		triangles.add(triangle);

		final Iterator<Point> pointIter = triangle.points.iterator();
		while (pointIter.hasNext())
		{
			final Point nextPoint = pointIter.next();
			// A point listed twice in one triangle, such as a repeated closing corner, gets that
			// triangle twice in its list.
			LinkedList<Polygon> triangleList = pointAssociations.get(nextPoint);
			if (triangleList == null)
			{
				triangleList = new LinkedList<Polygon>();
				pointAssociations.put(nextPoint, triangleList);
			}
			triangleList.add(triangle);
		}
		return true;
	}

	public boolean isTriangle(final Polygon triangle)
	{
		return true;
	}

	public void printTriangles()
	{
		final Iterator<Polygon> iter = triangles.iterator();
		int id = 0;
		while (iter.hasNext())
		{
			final Polygon poly = iter.next();
			final Iterator<Point> pointIter = poly.points.iterator();
			System.err.println("Triangle " + id + ":");
			while (pointIter.hasNext())
			{
				final Point nextPoint = pointIter.next();
				System.err.println("\t" + nextPoint);
			}
			id++;
		}
	}
}
