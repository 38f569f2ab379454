/*
 * Computes the overlap of two convex polygons whose corners are ColoredPoint objects with IDs.
 * Every side of one polygon is crossed with every side of the other through a cache keyed by
 * unordered pairs of corner IDs, so a crossing is found once and reused as one object, snapped to
 * a corner where it coincides. Crossings on both polygons and corners inside the other polygon are
 * gathered and wrapped by a clockwise walk through four quadrants that colours hull points. Cache
 * and crossing IDs persist across calls.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.ComparableEdge;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.util.collections.IntPair;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

public class ConvexPolygonIntersectionCalculatorImp implements ConvexPolygonIntersectionCalculator
{

	/**
	 * Marks a pair of edges with no crossing; it is cached like a real result and recognised by
	 * reference, not by coordinates.
	 */
	public static final ColoredPoint NULL_POINT = new ColoredPoint(0, 0);

	/**
	 * Quadrant codes for a heading from the pivot, kept as doubles so they share turnRightState
	 * with its angle and with NaN meaning no heading yet.
	 */
	public static double UP_RIGHT = 0;
	public static double DOWN_RIGHT = 1;
	public static double UP_LEFT = 2;
	public static double DOWN_LEFT = 3;

	/**
	 * Shared by all calls on this object, so edges with the same corner IDs are looked up, not
	 * recomputed.
	 */
	EdgeIntersectionCache edgeIntersectionCache = new EdgeIntersectionCache();

	/**
	 * Gathers the IDs of every accepted crossing point; calls here only add to it.
	 */
	TreeSet<Integer> intersectionPointIDs = new TreeSet<>();

	protected IdentityPointFactory identityPointFactory = new IdentityPointFactory();

	private String idString(final Edge e)
	{
		final int id1 = ((IdentityPoint)e.getBegin()).getID();
		final int id2 = ((IdentityPoint)e.getEnd()).getID();
		return "" + id1 + "->" + id2;
	}

	/*
	 * Represents a pair of edges. Can be used to store the edge pair into
	 * a set once without duplication.
	 */
	protected class EdgePair
	{
		IntPair edgeId1 = new IntPair(-1, -1);

		IntPair edgeId2 = new IntPair(-1, -1);

		Edge e1;

		Edge e2;

		protected EdgePair(final Edge e1, final Edge e2)
		{
			this.e1 = e1;
			this.e2 = e2;
			initEdgeId(edgeId1, e1);
			initEdgeId(edgeId2, e2);
		}

		/**
		 * Orders the two corner IDs so an edge from 7 to 3 and one from 3 to 7 both give (3,7);
		 * both ends must be IdentityPoint or the cast throws.
		 */
		private void initEdgeId(final IntPair edgeId, final Edge e)
		{
			final int id1 = ((IdentityPoint)e.getBegin()).getID();
			final int id2 = ((IdentityPoint)e.getEnd()).getID();

			if (id1 < id2)
			{
				edgeId.setValues(id1, id2);
			}
			else
			{
				edgeId.setValues(id2, id1);
			}
		}

		/**
		 * Picks the ID pair with the smaller hash code, so edge pairs (A,B) and (B,A) give the
		 * same outer and inner keys for the nested cache map.
		 */
		protected IntPair getFirst()
		{
			if (edgeId1.hashCode() < edgeId2.hashCode())
			{
				return edgeId1;
			}
			else
			{
				return edgeId2;
			}
		}

		protected IntPair getSecond()
		{
			if (edgeId1 == getFirst())
			{
				return edgeId2;
			}
			else
			{
				return edgeId1;
			}
		}
	}

	/*
	 * A cache used to store calculated intersections of two edges.
	 */
	protected class EdgeIntersectionCache
	{
		// this should use cache (int,int)=>(int)
		HashMap<IntPair, HashMap<IntPair, ColoredPoint>> cache = new HashMap<>();

		TreeSet<ColoredPoint> points = new TreeSet<>();

		/**
		 * Polygon corners registered by updateExternalPoints; generate matches them within 1e-9 so
		 * a crossing at a corner reuses that corner.
		 */
		TreeSet<ColoredPoint> externalPoints = new TreeSet<>();

		protected void reset()
		{
			cache.clear();
			points.clear();
			externalPoints.clear();

		}

		public int size()
		{
			return cache.size() + points.size() + externalPoints.size();
		}

		protected void dumpPoints(final PrintStream stream)
		{
			for (final Iterator<ColoredPoint> iter = points.iterator(); iter.hasNext();)
			{
				final ColoredPoint p = iter.next();
				stream.println("" + p.getX() + "\t-" + p.getY() + "\t" + p.getID());
			}
		}

		/*
		 * Scans the points defining the polygon and stores them to
		 * externalPoints so we don't generate same points that are in the
		 * polygons as well.
		 */
		protected void updateExternalPoints(final Polygon p)
		{
			// Each corner is cast to ColoredPoint, so every point of p must be one.
			for (final Iterator<?> iter = p.getPoints().iterator(); iter.hasNext();)
			{
				final ColoredPoint point = (ColoredPoint)iter.next();
				if (!externalPoints.contains(point))
				{
					externalPoints.add(point);
				}
			}
		}

		private ColoredPoint generate(final Point p)
		{
			// check if internal points already have this point
			if (points.contains(p))
			{
				// The TreeSet lookup decides membership by its ordering; the scan then returns the
				// stored object that equals p, and falls through to the corner check if none does.
				for (final Iterator<ColoredPoint> iter = points.iterator(); iter.hasNext();)
				{
					final ColoredPoint p2 = iter.next();
					if (p.equals(p2))
					{
						return p2;
					}

				}

			}

			// check if external points already have this point
			for (final Iterator<ColoredPoint> iter = externalPoints.iterator(); iter.hasNext();)
			{
				final ColoredPoint p2 = iter.next();
				// make sure the points have same value up to our ability to calculate
				if (p.distance(p2) < 1e-9)
				{
					return p2;
				}
			}

			// With no match, a new point from the factory is stored so a later crossing at the
			// same spot returns it.
			final ColoredPoint pNew = identityPointFactory.createColoredPoint(p);
			points.add(pNew);
			return pNew;
		}

		protected ColoredPoint getIntersection(final Edge e1, final Edge e2)
		{
			ColoredPoint p = null;
			p = updateCache(e1, e2);
			return p;
		}

		protected ColoredPoint updateCache(final Edge e1, final Edge e2)
		{
			// Both lookup keys come from the pair, so the same two edges in either order, or run
			// in either direction, reach the same entry.
			final EdgePair pair = new EdgePair(e1, e2);

			final IntPair start = pair.getFirst();
			HashMap<IntPair, ColoredPoint> map = cache.get(start);
			if (map != null)
			{
				// edge exists in cache
				ColoredPoint cp = map.get(pair.getSecond());
				if (cp != null)
				{
					// this is cached
					return cp;
				}

				final Point p = e1.edgeIntersection(e2);
				if (p != null)
				{
					// A crossing at an edge end is replaced by that end object so shared corners
					// keep one identity; this casts edge ends to ColoredPoint.
					if (p.isSame(e1.getBegin()))
					{
						cp = (ColoredPoint)e1.getBegin();
					}
					else if (p.isSame(e1.getEnd()))
					{
						cp = (ColoredPoint)e1.getEnd();
					}
					else if (p.isSame(e2.getBegin()))
					{
						cp = (ColoredPoint)e2.getBegin();
					}
					else if (p.isSame(e2.getEnd()))
					{
						cp = (ColoredPoint)e2.getEnd();
					}
					else
					{
						cp = generate(p);
					}
				}
				else
				{
					cp = NULL_POINT;
				}
				map.put(pair.getSecond(), cp);
				return cp;
			}
			map = new HashMap<>();
			final Point p = e1.edgeIntersection(e2);

			ColoredPoint cp = null;
			if (p != null)
			{
				if (p.isSame(e1.getBegin()))
				{
					cp = (ColoredPoint)e1.getBegin();
				}
				else if (p.isSame(e1.getEnd()))
				{
					cp = (ColoredPoint)e1.getEnd();
				}
				else if (p.isSame(e2.getBegin()))
				{
					cp = (ColoredPoint)e2.getBegin();
				}
				else if (p.isSame(e2.getEnd()))
				{
					cp = (ColoredPoint)e2.getEnd();
				}
				else
				{
					cp = generate(p);
				}
			}
			else
			{
				cp = NULL_POINT;
			}
			map.put(pair.getSecond(), cp);
			cache.put(start, map);

			return cp;
		}
	}

	/*
	 * Creates a list of comparable edges based on the points specifying the
	 * given convex polygon.
	 */
	private LinkedList<ComparableEdge> getComparableEdges(final Polygon convexPolygon)
	{
		// Builds one edge per consecutive pair of listed points, so points A,B,C,A give edges AB,
		// BC and CA; an open list of n points gives n-1 edges and no closing side.
		final LinkedList<ComparableEdge> edges = new LinkedList<>();
		ColoredPoint previous = null;
		ColoredPoint first = null;
		ColoredPoint current = null;

		for (final Iterator<Point> iter = convexPolygon.getPoints().iterator(); iter.hasNext();)
		{
			if (previous == null)
			{
				final ColoredPoint foo = (ColoredPoint)iter.next();
				first = foo;
				previous = first;
			}
			else
			{
				if (current != null)
				{
					previous = current;
				}
				current = (ColoredPoint)iter.next();
				edges.add(new ComparableEdge(previous, current));

			}
		}

		return edges;
	}

	/*
	 * Try to evaluate this to less than O(n^2) time complexity.
	 */
	@Override
	public Polygon calculateIntersectionOfConvexPolygons(final Polygon convexPolygon1, final Polygon convexPolygon2)
	{
		final LinkedList<ComparableEdge> edges1 = getComparableEdges(convexPolygon1);
		final LinkedList<ComparableEdge> edges2 = getComparableEdges(convexPolygon2);

		final HashSet<ColoredPoint> intersectionPoints = new HashSet<>();

		// process edges from edges1
		for (final Iterator<ComparableEdge> iter1 = edges1.iterator(); iter1.hasNext();)
		{
			final ComparableEdge edge1 = iter1.next();

			// and edges2
			for (final Iterator<ComparableEdge> iter2 = edges2.iterator(); iter2.hasNext();)
			{
				final ComparableEdge edge2 = iter2.next();

				// The cache returns the same object for the same edge pair, so the HashSet holds
				// one copy of each crossing; NULL_POINT is excluded by reference.
				final ColoredPoint intersectionPoint = edgeIntersectionCache.getIntersection(edge1, edge2);

				if (intersectionPoint != NULL_POINT && convexPolygon1.distance(intersectionPoint) < 1e-6 && convexPolygon2.distance(intersectionPoint) < 1e-6)
				{
					intersectionPoints.add(intersectionPoint);
					intersectionPointIDs.add(intersectionPoint.getID());
				}
				// Corners of either polygon inside the other also belong to the overlap; these
				// checks rerun for every inner pair but the set keeps one copy.
				if (convexPolygon2.includes(edge1.getBegin()))
				{
					intersectionPoints.add((ColoredPoint)edge1.getBegin());
				}
				if (convexPolygon2.includes(edge1.getEnd()))
				{
					intersectionPoints.add((ColoredPoint)edge1.getEnd());
				}
				if (convexPolygon1.includes(edge2.getBegin()))
				{
					intersectionPoints.add((ColoredPoint)edge2.getBegin());
				}
				if (convexPolygon1.includes(edge2.getEnd()))
				{
					intersectionPoints.add((ColoredPoint)edge2.getEnd());
				}

			}

		}

		return calculateConvexHull(intersectionPoints);
	}

	/**
	 * Calculates a convex hull of a set of points using the rotating rays algorithm
	 * with little optimization. This can surely be optimized by using smarter
	 * algorithm.
	 */
	@SuppressWarnings("null")
	public Polygon calculateConvexHull(final Set<ColoredPoint> points)
	{
		// Two or fewer points cannot enclose an area, so an empty Polygon is returned.
		if (points.size() <= 2)
		{
			return new Polygon();
		}

		final ColoredPoint parray[] = new ColoredPoint[points.size()];
		int count = 0;
		for (final Iterator<ColoredPoint> pIter = points.iterator(); pIter.hasNext();)
		{
			// make sure p's color state is reset
			final ColoredPoint nextPoint = pIter.next();
			// Colour marks left by an earlier hull over the same point objects would otherwise
			// hide them from the walk.
			nextPoint.uncolor();
			parray[count] = nextPoint;

			count++;

		}

		// sort pArray
		Arrays.sort(parray);

		final Polygon convexHull = new Polygon();
		// nothing to process
		if (parray.length == 0)
		{
			return convexHull;
		}

		ColoredPoint pivot = parray[0];
		final ColoredPoint firstPivot = pivot;
		convexHull.addPoint(firstPivot);

		// initially turn right to up
		final double[] turnRightState = new double[2];
		double currentTurnRightDirection = UP_RIGHT;
		turnRightState[1] = Double.NaN;
		turnRightState[0] = Double.NaN;

		boolean cycleIsFull = false;
		count = 0;
		// Each pass colours a new point, closes on the first pivot, or moves to the next quadrant,
		// and quadrants only advance, so the loop ends within the point count plus four passes.
		while (!cycleIsFull)
		{
			// turn right
			boolean convexHullPointFound = false;
			double minTurnRightAngle = Math.PI;
			ColoredPoint nextPivot = null;

			// The first pivot is a candidate too; selecting it again closes the walk.
			for (int i = 0; i < parray.length; i++)
			{
				final ColoredPoint nextPoint = parray[i];
				// Coloured points are already on the hull, and the pivot itself is skipped by
				// reference.
				if (!nextPoint.isColored() && nextPoint != pivot)
				{
					// turnRightState is reused, so a horizontal or vertical candidate is judged
					// against the heading left by the previous candidate.
					updateTurnRightState(pivot, nextPoint, turnRightState);

					// The angle is the clockwise turn from the current quadrant's starting
					// heading, from 0 to pi/2, so the smallest angle is the least turn; only
					// candidates in the current quadrant compete.
					final double turnRightAngle = turnRightState[0];
					final double turnRightDirection = turnRightState[1];

					// we actually want to turn right
					if (turnRightDirection == currentTurnRightDirection)
					{
						// found the point on the convex hull
						convexHullPointFound = true;

						if (turnRightAngle <= minTurnRightAngle)
						{
							if (nextPivot == null || turnRightAngle < minTurnRightAngle)
							{
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							}
							else if (turnRightAngle == minTurnRightAngle)
							{
								// Equal angles put the candidates on one ray from the pivot; each
								// branch keeps the one nearer the pivot, so collinear hull points
								// become vertices in order.
								if (turnRightDirection == UP_RIGHT)
								{
									if (nextPivot.getX() > nextPoint.getX())
									{
										nextPivot = nextPoint;
										minTurnRightAngle = turnRightAngle;
									}
									else if (nextPivot.getY() > nextPoint.getY())
									{
										nextPivot = nextPoint;
										minTurnRightAngle = turnRightAngle;
									}
								}
								else if (turnRightDirection == DOWN_RIGHT)
								{
									if (nextPivot.getX() > nextPoint.getX())
									{
										nextPivot = nextPoint;
										minTurnRightAngle = turnRightAngle;
									}
									else if (nextPivot.getY() < nextPoint.getY())
									{
										nextPivot = nextPoint;
										minTurnRightAngle = turnRightAngle;
									}
								}
								else if (turnRightDirection == DOWN_LEFT)
								{
									if (nextPivot.getX() < nextPoint.getX())
									{
										nextPivot = nextPoint;
										minTurnRightAngle = turnRightAngle;
									}
									else if (nextPivot.getY() < nextPoint.getY())
									{
										nextPivot = nextPoint;
										minTurnRightAngle = turnRightAngle;
									}
								}
								else if (turnRightDirection == UP_LEFT)
								{
									if (nextPivot.getX() < nextPoint.getX())
									{
										nextPivot = nextPoint;
										minTurnRightAngle = turnRightAngle;
									}
									else if (nextPivot.getY() > nextPoint.getY())
									{
										nextPivot = nextPoint;
										minTurnRightAngle = turnRightAngle;
									}
								}
							}
						}
					}
				}
			}

			// add the point found to the polygon
			if (convexHullPointFound && nextPivot != null)
			{
				pivot = nextPivot;
				// Coloured points are skipped by later scans. The first pivot is never coloured,
				// so it can close the walk.
				if (pivot != firstPivot)
				{
					pivot.color();
					convexHull.addPoint(pivot);
				}
				else
				{
					cycleIsFull = true;
				}
			}
			else
			{
				// With no candidate in this quadrant the walk turns clockwise to the next one,
				// from up-right to down-right, down-left, then up-left; after up-left it ends.
				if (currentTurnRightDirection == UP_RIGHT)
				{
					currentTurnRightDirection = DOWN_RIGHT;
				}
				else if (currentTurnRightDirection == DOWN_RIGHT)
				{
					currentTurnRightDirection = DOWN_LEFT;
				}
				else if (currentTurnRightDirection == DOWN_LEFT)
				{
					currentTurnRightDirection = UP_LEFT;
				}
				else if (currentTurnRightDirection == UP_LEFT)
				{
					cycleIsFull = true;
					currentTurnRightDirection = UP_RIGHT;
				}
			}
			count++;
		}

		// complete cycle
		convexHull.addPoint(firstPivot);
		// The first pivot is appended again before this, so the ring repeats its first corner, the
		// closed form getComparableEdges turns into every side.
		return convexHull;

	}

	/*
	 * Determines how far the current turn right state has turned if a direction
	 * [(p2.getX()-p1.getX(), p2.getY()-p1.getY())]
	 * is added to the current position and heading.
	 */
	public void updateTurnRightState(final Point p1, final Point p2, final double[] turnRightState)
	{
		// Without a two-entry array there is nowhere to write, so the call does nothing.
		if (turnRightState == null || turnRightState.length < 2)
			return;
		final double deltaY = p2.getY() - p1.getY();
		final double deltaX = p2.getX() - p1.getX();
		final double hypotenuse = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

		if (p1.getX() < p2.getX())
		{
			if (p1.getY() < p2.getY())
			{
				// The up-right angle is the clockwise turn from north: to (1,1) from (0,0), asin
				// of 0.707 is pi/4, so the angle is pi/4; a nearly flat move approaches pi/2.
				turnRightState[1] = UP_RIGHT;
				turnRightState[0] = Math.PI / 2 - Math.asin(deltaY / hypotenuse);
			}
			else if (p1.getY() > p2.getY())
			{
				turnRightState[1] = DOWN_RIGHT;
				// deltaY is negative here, so this is the clockwise turn from east: to (1,-1) it
				// is pi/4.
				turnRightState[0] = -Math.asin(deltaY / hypotenuse);
			}
			else
			{
				/* calculate new state with given last turnrightstate*/
				if (Double.isNaN(turnRightState[1]))
				{
					// A horizontal move leaves a rightward direction as the previous call stored
					// it, because the array is reused between candidates. With no prior direction the
					// angle is NaN, and NaN <= anything is false, so such a candidate is never
					// chosen.
					turnRightState[0] = Double.NaN;
					turnRightState[1] = UP_RIGHT;
				}
				else if (turnRightState[1] == UP_RIGHT)
				{
					// East is a full pi/2 turn from north within up-right, but the start of
					// down-right, where it scores 0.
					turnRightState[0] = Math.PI / 2;
				}
				else if (turnRightState[1] == DOWN_RIGHT)
				{
					turnRightState[0] = 0;
				}
				else
				{
					turnRightState[1] = DOWN_RIGHT;
					turnRightState[0] = 0;
				}
			}
		}
		else if (p1.getX() > p2.getX())
		{
			if (p1.getY() < p2.getY())
			{
				turnRightState[1] = UP_LEFT;
				turnRightState[0] = Math.asin(deltaY / hypotenuse);
			}
			else if (p1.getY() > p2.getY())
			{
				turnRightState[1] = DOWN_LEFT;
				// This is the clockwise turn from south: to (-1,-1) it is pi/2 + asin(-0.707) =
				// pi/4.
				turnRightState[0] = Math.PI / 2 - -Math.asin(deltaY / hypotenuse);
			}
			else
			{
				/* calculate new state with given last turnrightstate */
				if (Double.isNaN(turnRightState[1]))
				{
					turnRightState[0] = Double.NaN;
					turnRightState[1] = UP_RIGHT;
				}
				else if (turnRightState[1] == UP_LEFT)
				{
					// West starts up-left and ends down-left; after a rightward heading neither
					// branch runs and the previous candidate's values stay.
					turnRightState[0] = 0;
				}
				else if (turnRightState[1] == DOWN_LEFT)
				{
					turnRightState[0] = Math.PI / 2;
				}
			}
		}
		else
		{ // p1.getX()==p2.getX()
			if (p1.getY() < p2.getY())
			{
				if (turnRightState[1] == UP_LEFT)
				{
					turnRightState[0] = Math.PI / 2;
				}
				else if (turnRightState[1] == UP_RIGHT)
				{
					turnRightState[0] = 0;
				}
				else if (Double.isNaN(turnRightState[1]))
				{
					turnRightState[0] = 0;
					turnRightState[1] = UP_RIGHT;
				}
			}
			else if (p1.getY() > p2.getY())
			{
				if (turnRightState[1] == DOWN_RIGHT)
				{
					turnRightState[0] = Math.PI / 2;
				}
				else if (turnRightState[1] == DOWN_LEFT)
				{
					turnRightState[0] = 0;
				}
				else
				{
					// South ends down-right and starts down-left; any other prior heading, or
					// none, becomes down-left at angle 0.
					turnRightState[1] = DOWN_LEFT;
					turnRightState[0] = 0;
				}
			}
			else
			{
				// it is actually the same point
				turnRightState[1] = UP_RIGHT;
				turnRightState[0] = 0;
			}
		}
	}

	public static String getDirection(final double turnRightDirection)
	{
		String s = null;
		if (turnRightDirection == UP_RIGHT)
		{
			s = "up right";
		}
		else if (turnRightDirection == UP_LEFT)
		{
			s = "up left";
		}
		else if (turnRightDirection == DOWN_LEFT)
		{
			s = "down left";
		}
		else if (turnRightDirection == DOWN_RIGHT)
		{
			s = "down right";
		}
		else if (Double.isNaN(turnRightDirection))
		{
			s = "NaN";
		}
		else
		{
			s = "Unknown";
		}
		return s;
	}

	public static void main(final String[] args)
	{
		// Checks whether a TreeSet finds a distinct IntPair with the same values, which rests on
		// IntPair's ordering, and prints the result to standard error.
		final IntPair pair1 = new IntPair(55, 2);
		final IntPair pair2 = new IntPair(55, 2);

		final TreeSet<IntPair> set = new TreeSet<>();
		set.add(pair1);

		if (set.contains(pair2))
		{
			System.err.println("Set contains pair");
		}
		else
		{
			System.err.println("Set does not contain pair");
		}
	}

}
