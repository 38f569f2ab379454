/*
 * Computes the polygon where two convex polygons overlap, for polygons whose vertices are
 * ColoredPoint objects with IDs. Each polygon becomes a list of edges between consecutive
 * vertices. Every edge of the first is intersected with every edge of the second through
 * EdgeIntersectionCache, which hands back one shared point object per location. Crossings that lie
 * on both polygons, plus vertices of either polygon that the other includes, are gathered into a
 * set and wrapped by a quadrant-by-quadrant hull sweep. The sweep uses updateTurnRightState and
 * each point's color flag. The debug variants and main write coordinates and measurements to
 * pooled streams and standard error.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.ComparableEdge;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.math.series.Average;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.util.collections.IntPair;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances keep state between calls: the intersection cache, the accepted-ID set and the point
 * factory. Every vertex of an input polygon must be a ColoredPoint, because the edge and hull code
 * casts to it.
 */
public class ConvexPolygonIntersectionCalculatorImpWithDebugDump implements
		ConvexPolygonIntersectionCalculator {
	/**
	 * Shared stream pool; boz is opened from it when the class loads, while stream and stream2 are
	 * opened when each instance is built.
	 */
	public static final PrintStreamPool pool = new PrintStreamPool("C:\\foo");

	public static PrintStream boz = pool.getOutput("boz");
	int bozCount = 0;

	/**
	 * Sentinel stored and returned by the cache when two edges do not cross; the intersection
	 * methods test for it by reference, and updateCache compares its ID.
	 */
	public static final ColoredPoint NULL_POINT = new ColoredPoint(0, 0);

	/**
	 * The four quadrant codes are doubles so they can sit in the same double[] as the angle in
	 * updateTurnRightState; they are always compared with ==.
	 */
	public static double UP_RIGHT = 0;

	public static double DOWN_RIGHT = 1;

	public static double UP_LEFT = 2;

	public static double DOWN_LEFT = 3;
	/**
	 * Any accepted crossing within 0.001 of this point is reported to standard error with the
	 * running count below.
	 */
	private static Point debugPoint = new Point(695.0324099532036,
			373.92490913176704, 0);
	/**
	 * Incremented on each such report, by both intersection methods.
	 */
	private static int count = 0;

	/**
	 * Formats an edge as its endpoint IDs; for example IDs 4 and 7 give "4->7". A
	 * non-IdentityPoint endpoint raises ClassCastException.
	 */
	private String idString(Edge e) {
		int id1 = ((IdentityPoint) e.getBegin()).getID();
		int id2 = ((IdentityPoint) e.getEnd()).getID();
		return "" + id1 + "->" + id2;
	}

	/**
	 * Holds two edges and one ID pair per edge, smallest ID first, so an edge gives the same pair
	 * whichever way it runs.
	 */
	protected class EdgePair {
		IntPair edgeId1 = new IntPair(-1, -1);

		IntPair edgeId2 = new IntPair(-1, -1);

		Edge e1;

		Edge e2;

		protected EdgePair(Edge e1, Edge e2) {
			this.e1 = e1;
			this.e2 = e2;
			initEdgeId(edgeId1, e1);
			initEdgeId(edgeId2, e2);
		}

		/**
		 * For example, begin ID 9 and end ID 2 are stored as (2, 9).
		 */
		private void initEdgeId(IntPair edgeId, Edge e) {
			int id1 = ((IdentityPoint) e.getBegin()).getID();
			int id2 = ((IdentityPoint) e.getEnd()).getID();
			if (id1 < id2) {
				edgeId.setValues(id1, id2);
			} else {
				edgeId.setValues(id2, id1);
			}
		}

		/**
		 * Ordering by hash code makes (e1, e2) and (e2, e1) give the same first and second pair,
		 * which lets the cache treat the pair as unordered. When the hash codes tie, edgeId2 is
		 * chosen, so the order then follows argument position.
		 */
		protected IntPair getFirst() {
			if (edgeId1.hashCode() < edgeId2.hashCode()) {
				return edgeId1;
			} else {
				return edgeId2;
			}
		}

		/**
		 * Compares by reference, so it returns whichever pair getFirst did not.
		 */
		protected IntPair getSecond() {
			if (edgeId1 == getFirst()) {
				return edgeId2;
			} else {
				return edgeId1;
			}
		}
	}

	/**
	 * Two-level map from first edge key to second edge key to the crossing point, or to NULL_POINT
	 * when there is none. points holds crossing points it created itself. externalPoints holds
	 * polygon vertices registered through updateExternalPoints and is not cleared by reset.
	 */
	protected class EdgeIntersectionCache {

		HashMap<IntPair, HashMap<IntPair, ColoredPoint>> cache = new HashMap<IntPair, HashMap<IntPair, ColoredPoint>>();

		TreeSet<ColoredPoint> points = new TreeSet<ColoredPoint>();

		TreeSet<ColoredPoint> externalPoints = new TreeSet<ColoredPoint>();

		protected void reset() {
			cache.clear();
			points.clear();
		}

		/**
		 * Each line holds x, a tab, a minus sign followed by y, a tab and the ID; the other dumps
		 * in this class use the same layout.
		 */
		protected void dumpPoints(PrintStream stream) {
			for (ColoredPoint p : points) {
				stream.println("" + p.getX() + "\t-" + p.getY() + "\t"
						+ p.getID());
			}
		}

		/**
		 * Membership here follows the TreeSet ordering of ColoredPoint, not equals.
		 */
		protected void updateExternalPoints(Polygon p) {
			for (Object o : p.getPoints()) {
				ColoredPoint point = (ColoredPoint) o;
				if (!externalPoints.contains(point)) {
					externalPoints.add(point);
				}
			}
		}

		/**
		 * Returns an existing object for a location when it can, so repeated crossings share one
		 * ID. It first searches the created points: contains uses the set ordering, and then a
		 * scan finds the element that equals p. Next it takes any registered vertex closer than
		 * 1e-9. Only after that does it create and record a new point. For example, a crossing
		 * 5e-10 from a registered vertex returns that vertex.
		 */
		private ColoredPoint generate(Point p) {

			if (points.contains(p)) {
				for (ColoredPoint p2 : points) {
					if (p.equals(p2)) {
						return p2;
					}
				}
			}

			for (ColoredPoint p2 : externalPoints) {
				if (p.distance(p2) < 1e-09) {
					return p2;
				}
			}

			ColoredPoint pNew = identityPointFactory.createColoredPoint(p);
			points.add(pNew);
			return pNew;
		}

		/**
		 * Every lookup goes through updateCache, which fills the cache on a miss.
		 */
		protected ColoredPoint getIntersection(Edge e1, Edge e2) {
			ColoredPoint p = null;
			p = updateCache( e1, e2);
			return p;
		}

		protected boolean debugEhto(Edge edge1, Edge edge2) {
			IdentityPoint begin1 = (IdentityPoint) edge1.getBegin();
			IdentityPoint end1 = (IdentityPoint) edge1.getEnd();
			IdentityPoint begin2 = (IdentityPoint) edge2.getBegin();
			IdentityPoint end2 = (IdentityPoint) edge2.getEnd();

			if (begin1.getID() == 2 && end1.getID() == 3 && begin2.getID() == 1
					&& end2.getID() == 2) {
				return true;
			}
			return false;
		}

		/**
		 * Looks up the unordered edge pair and computes the crossing only on a miss. The result,
		 * including NULL_POINT, is stored so the same ID pair is never recomputed on this
		 * instance. Because the key is made of IDs alone, two edges with the same endpoint IDs but
		 * different coordinates share one entry.
		 */
		protected ColoredPoint updateCache(Edge e1, Edge e2) {
			IdentityPoint begin1 = (IdentityPoint) e1.getBegin();
			IdentityPoint begin2 = (IdentityPoint) e2.getBegin();
			IdentityPoint end1 = (IdentityPoint) e1.getEnd();
			IdentityPoint end2 = (IdentityPoint) e2.getEnd();

			EdgePair pair = new EdgePair(e1, e2);
			IntPair start = pair.getFirst();
			HashMap<IntPair, ColoredPoint> map = cache.get(start);
			if (map != null) {
				int count = 0;
				for (IntPair ipair : map.keySet()) {
					count++;
				}

				// A hit returns the stored object, NULL_POINT included.
				ColoredPoint cp = map.get(pair.getSecond());
				if (cp != null) {
					return cp;
				}
				Point p = e1.edgeIntersection(e2);
				if (p != null) {
					// A crossing that coincides with an endpoint reuses that endpoint object,
					// checked in the order e1 begin, e1 end, e2 begin, e2 end, so the first match
					// wins; the hull then sees one point per vertex rather than a duplicate.
					if (p.isSame(e1.getBegin())) {
						cp = (ColoredPoint) e1.getBegin();
					} else if (p.isSame(e1.getEnd())) {
						cp = (ColoredPoint) e1.getEnd();
					} else if (p.isSame(e2.getBegin())) {
						cp = (ColoredPoint) e2.getBegin();
					} else if (p.isSame(e2.getEnd())) {
						cp = (ColoredPoint) e2.getEnd();
					} else {
						cp = generate(p);
						if (cp == null) {
							System.err.println("32 napattiin");
							System.err.println("" + begin1.getID() + "->"
									+ end1.getID());
							System.err.println("" + begin2.getID() + "->"
									+ end2.getID());
							System.err.println("" + begin1.getX() + "\t-"
									+ begin1.getY());
							System.err.println("" + end1.getX() + "\t-"
									+ end1.getY() + "\n");

							System.err.println("" + begin2.getX() + "\t-"
									+ begin2.getY());
							System.err.println("" + end2.getX() + "\t-"
									+ end2.getY() + "\n");
							System.err.println("" + begin2.getID() + "->"
									+ end2.getID());
							System.exit(0);
						}
					}
				} else {
					// No crossing: the sentinel is cached so later lookups skip edgeIntersection.
					cp = NULL_POINT;
				}
				if (cp.getID() != NULL_POINT.getID()) {
					if (cp.getID() == 34 || cp.getID() == 36) {
						System.err.println("cache: e1=" + e1);
						System.err.println("cache: e2=" + e2);
					}
				}
				map.put(pair.getSecond(), cp);
				return cp;
			}
			// First entry for this first key: the inner map is created here and registered with
			// cache below.
			map = new HashMap<IntPair, ColoredPoint>();
			Point p = e1.edgeIntersection(e2);
			ColoredPoint cp = null;
			if (p != null) {
				if (p.isSame(e1.getBegin())) {
					cp = (ColoredPoint) e1.getBegin();
				} else if (p.isSame(e1.getEnd())) {
					cp = (ColoredPoint) e1.getEnd();
				} else if (p.isSame(e2.getBegin())) {
					cp = (ColoredPoint) e2.getBegin();
				} else if (p.isSame(e2.getEnd())) {
					cp = (ColoredPoint) e2.getEnd();
				} else {
					cp = generate(p);
				}
			} else {
				cp = NULL_POINT;
			}
			if (cp.getID() != NULL_POINT.getID()) {
				if (cp.getID() == 34 || cp.getID() == 36) {
					System.err.println("cache: e1=" + e1);
					System.err.println("cache: e2=" + e2);
					System.err.println("" + begin1.getID() + "->"
							+ end1.getID());
					System.err.println("" + begin2.getID() + "->"
							+ end2.getID());

					System.err.println("Oli pakko luoda " + cp.getID()
							+ " , cp=" + cp + " ***");
				}
			}
			map.put(pair.getSecond(), cp);
			cache.put(start, map);
			return cp;
		}
	}

	/**
	 * Shared across all calls on this instance and never reset by the methods shown, so points
	 * created in earlier calls can be returned again.
	 */
	EdgeIntersectionCache edgeIntersectionCache = new EdgeIntersectionCache();

	/**
	 * Gathers the IDs of every crossing accepted by either intersection method, across calls.
	 */
	TreeSet<Integer> intersectionPointIDs = new TreeSet<Integer>();

	/**
	 * Used by generate in the inner cache to create new points.
	 */
	protected IdentityPointFactory identityPointFactory = new IdentityPointFactory();

	/**
	 * Builds one edge per consecutive vertex pair, so n points give n-1 edges. A closing edge
	 * exists only when the last point repeats the first, as in polygons returned by
	 * calculateConvexHull. For points A, B, C, the first pass stores A, the second makes A-B and
	 * the third makes B-C. Zero or one point gives an empty list. Each pair of IDs is also printed
	 * to standard error.
	 */
	private LinkedList<ComparableEdge> getComparableEdges(Polygon convexPolygon) {
		LinkedList<ComparableEdge> edges = new LinkedList<ComparableEdge>();
		ColoredPoint previous = null;
		ColoredPoint first = null;
		ColoredPoint current = null;
		Iterator<Point> iter = convexPolygon.getPoints().iterator();
		while (iter.hasNext()) {
			if (previous == null) {
				ColoredPoint foo = (ColoredPoint) iter.next();
				first = foo;
				previous = first;
				continue;
			}
			// Skipped on the first edge, so previous is still the first point there.
			if (current != null) {
				previous = current;
			}
			current = (ColoredPoint) iter.next();
			System.err.print("(" + previous.getID() + " , " + current.getID()
					+ ")" + "->");
			edges.add(new ComparableEdge(previous, current));
		}
		System.err.println("");
		return edges;
	}
	
	/**
	 * Debug outputs: stream receives the collected points and stream2 the hull vertices, both from
	 * the debug methods.
	 */
	PrintStream stream = pool.getOutput("foo"); 
	PrintStream stream2 = pool.getOutput("foo2"); 

	/**
	 * Tests every edge pair, so the work grows with the product of the two edge counts. Vertex
	 * inclusion is checked inside the inner loop, so each vertex is tested once per edge of the
	 * other polygon; the HashSet drops the repeats.
	 */
	@Override
	public Polygon calculateIntersectionOfConvexPolygons(
			Polygon convexPolygon1, Polygon convexPolygon2) {
		LinkedList<ComparableEdge> edges1 = getComparableEdges(convexPolygon1);
		LinkedList<ComparableEdge> edges2 = getComparableEdges(convexPolygon2);

		HashSet<ColoredPoint> intersectionPoints = new HashSet<ColoredPoint>();

		for (ComparableEdge edge1 : edges1) {
			for (ComparableEdge edge2 : edges2) {

				ColoredPoint intersectionPoint = edgeIntersectionCache.getIntersection(edge1, edge2);
				
				// Reference comparison, which works because the cache stores and returns the one
				// sentinel object.
				if (intersectionPoint != NULL_POINT) {
					if (intersectionPoint.distance(debugPoint) < 0.001) {
						System.err.println("********** HIT = " + (count++));
						System.err.println("\tedge1=" + edge1 + idString(edge1));
						System.err.println("\tedge2=" + edge2 + idString(edge2));
						System.err.println("intersectionPoint = "
								+ intersectionPoint + " and its ID is "
								+ intersectionPoint.getID());
					}
					// A crossing is kept only if both polygons report a distance below 1e-6 to it.
					if (convexPolygon1.distance(intersectionPoint) < 0.000001
							&& convexPolygon2.distance(intersectionPoint) < 0.000001) {
						intersectionPoints.add(intersectionPoint);
						intersectionPointIDs.add(intersectionPoint.getID());
					}
				}

				if (convexPolygon2.includes(edge1.getBegin())) {
					intersectionPoints.add((ColoredPoint) edge1.getBegin());
				}

				if (convexPolygon2.includes(edge1.getEnd())) {
					intersectionPoints.add((ColoredPoint) edge1.getEnd());
				}

				if (convexPolygon1.includes(edge2.getBegin())) {
					intersectionPoints.add((ColoredPoint) edge2.getBegin());
				}

				if (convexPolygon1.includes(edge2.getEnd())) {
					intersectionPoints.add((ColoredPoint) edge2.getEnd());
				}
			}
		}
		// Fewer than three collected points give an empty polygon.
		return calculateConvexHull(intersectionPoints);
	}

	/**
	 * Runs the same collection as calculateIntersectionOfConvexPolygons, but adds dumps of both
	 * inputs, the collected points and the hull. The local pool and debugPoint hide the static
	 * fields of the same names.
	 */
	public Polygon debugCalculateIntersectionOfConvexPolygons(
			Polygon convexPolygon1, Polygon convexPolygon2) {

		PrintStreamPool pool = new com.sellenia.util.text.PrintStreamPool(
				"C:\\foo");
		Point debugPoint = new Point(596.645, 561.51);

		PrintStream fooTriangle = pool.getOutput("fooTriangle");
		for (Object o : convexPolygon1.getPoints()) {
			Point p = (Point) o;
			fooTriangle.println("" + p.getX() + "\t-" + p.getY());
		}

		PrintStream fooSquare = pool.getOutput("fooSquare");
		for (Object o : convexPolygon2.getPoints()) {
			Point p = (Point) o;
			fooSquare.println("" + p.getX() + "\t-" + p.getY());
		}
		LinkedList<ComparableEdge> edges1 = getComparableEdges(convexPolygon1);
		LinkedList<ComparableEdge> edges2 = getComparableEdges(convexPolygon2);

		HashSet<ColoredPoint> intersectionPoints = new HashSet<ColoredPoint>();

		for (ComparableEdge edge1 : edges1) {
			for (ComparableEdge edge2 : edges2) {

				boolean breakPoint = false;
				// Computed straight from the edges so it can be compared with the cached answer
				// below.
				Point p = edge1.edgeIntersection(edge2);

				// Reports any endpoint of edge2 within 0.1 of the local debug point, and whether
				// the first polygon includes it.
				if (debugPoint.distance(edge2.getBegin()) < 0.1) {
					breakPoint = true;
					System.err.println("EKA: " + edge2);
					if (convexPolygon1.includes(edge2.getBegin())) {
						System.err.println("KOLMIO SISALTAA SEN!");
					} else {
						System.err.println("EI MUUTEN SISALLA SITA");
					}
				}
				if (debugPoint.distance(edge2.getEnd()) < 0.1) {
					System.err.println("TOKA: " + edge2);
					if (convexPolygon1.includes(edge2.getEnd())) {
						System.err.println("KOLMIO SISALTAA SEN!");
					} else {
						System.err.println("EI MUUTEN SISALLA SITA");
					}
				}

				ColoredPoint intersectionPoint = edgeIntersectionCache
						.getIntersection(edge1, edge2);

				// Dump edges that intersect but got no cached intersection point.
				if (p != null) {
					if (intersectionPoint == NULL_POINT) {
						PrintStream bar = pool.getOutput("bar");
						System.err.println("Vertailussa kaaret:\n\t" + edge1
								+ "\n\t" + edge2 + " **************");
						bar
								.println("" + edge1.getBegin().getX() + "\t-"
										+ edge1.getBegin().getY() + "");
						bar.println("" + edge1.getEnd().getX() + "\t-"
								+ edge1.getEnd().getY() + "");
						bar.println();
						bar
								.println("" + edge2.getBegin().getX() + "\t-"
										+ edge2.getBegin().getY() + "");
						bar.println("" + edge2.getEnd().getX() + "\t-"
								+ edge2.getEnd().getY() + "\n");
						System.err.println("Id kokoelma");
						IdentityPoint begin1 = (IdentityPoint) edge1.getBegin();
						IdentityPoint end1 = (IdentityPoint) edge1.getEnd();
						IdentityPoint begin2 = (IdentityPoint) edge2.getBegin();
						IdentityPoint end2 = (IdentityPoint) edge2.getEnd();
						System.err.println("" + begin1.getID() + "->"
								+ end1.getID());
						System.err.println("" + begin2.getID() + "->"
								+ end2.getID());
					}
				}

				if (intersectionPoint != NULL_POINT) {
					if (intersectionPoint.distance(debugPoint) < 0.001) {
						System.err.println("********** HIT = " + (count++));
						System.err.println("\tedge1=" + edge1 + idString(edge1));
						System.err.println("\tedge2=" + edge2 + idString(edge2));
						System.err.println("intersectionPoint = "
								+ intersectionPoint + " and its ID is "
								+ intersectionPoint.getID());
					}
					if (convexPolygon1.distance(intersectionPoint) < 0.000001
							&& convexPolygon2.distance(intersectionPoint) < 0.000001) {
						intersectionPoints.add(intersectionPoint);
						intersectionPointIDs.add(intersectionPoint.getID());
					}
				}

				if (convexPolygon2.includes(edge1.getBegin())) {
					intersectionPoints.add((ColoredPoint) edge1.getBegin());
				}

				if (convexPolygon2.includes(edge1.getEnd())) {
					intersectionPoints.add((ColoredPoint) edge1.getEnd());
				}

				if (convexPolygon1.includes(edge2.getBegin())) {
					intersectionPoints.add((ColoredPoint) edge2.getBegin());
				}

				if (convexPolygon1.includes(edge2.getEnd())) {
					intersectionPoints.add((ColoredPoint) edge2.getEnd());
				}
			}
		}

		// Writes every collected point to stream before the hull is built.
		for (ColoredPoint p : intersectionPoints) {
			stream.println("" + p.getX() + "\t-" + p.getY() + "\t"
					+ p.getID());
		}
		return debugCalculateConvexHull(intersectionPoints);
	}

	/**
	 * Same sweep as calculateConvexHull; it also writes the finished hull vertices to stream2.
	 */
	public Polygon debugCalculateConvexHull(Set<ColoredPoint> points) {
		if (points.size() <= 2) {
			return new Polygon();
		}
		ColoredPoint[] pointArray = new ColoredPoint[points.size()];
		int count = 0;
		Iterator<ColoredPoint> pIter = points.iterator();

		while (pIter.hasNext()) {
			ColoredPoint nextPoint = pIter.next();
			nextPoint.uncolor();
			pointArray[count] = nextPoint;
			count++;
		}

		Arrays.sort(pointArray);

		Polygon convexHull = new Polygon();
		if (pointArray.length == 0)
			return convexHull;
		ColoredPoint pivot = pointArray[0];
		ColoredPoint firstPivot = pivot;

		// Add the current pivot (aka. first point) to convex hull.
		convexHull.addPoint(firstPivot);

		double[] turnRightState = new double[2];
		double currentTurnRightDirection = UP_RIGHT;
		turnRightState[1] = Double.NaN;
		turnRightState[0] = Double.NaN;

		boolean cycleIsFull = false;
		count = 0;
		while (cycleIsFull == false) {
			// Rotate a turn left or turn right sweep line until it hits
			// the
			// next point.

			boolean convexHullPointFound = false;
			double minTurnRightAngle = Math.PI;
			ColoredPoint nextPivot = null;

			for (int i = 0; i < pointArray.length; i++) {
				ColoredPoint nextPoint = pointArray[i];
				if (nextPoint.isColored() == true || nextPoint == pivot) {
					// If the point has been already included to Convex Hull it
					// cannot be included once again.
					continue;
				}
				turnRightState[1] = currentTurnRightDirection;
				turnRightState[0] = Double.NaN;
				updateTurnRightState(pivot, nextPoint, turnRightState);

				double turnRightAngle = turnRightState[0];
				double turnRightDirection = turnRightState[1];

				if (turnRightDirection == currentTurnRightDirection) {
					// Note: TurnRightDirections of currentTurn and
					// nextPoint does matter, but the direction of the
					// vector between previous pivot and next pivot does
					// not make any sense!

					convexHullPointFound = true;

					if (turnRightAngle <= minTurnRightAngle) {
						if (nextPivot == null
								|| turnRightAngle < minTurnRightAngle) {
							// NextPoint is now really the turn right

							// pivotCandidate
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
							continue;
						} else if (turnRightAngle == minTurnRightAngle) {
							// Choice has to be made between new
							// nextPoint
							// and current pivotCandidate

							if (turnRightDirection == UP_RIGHT) {
								if (nextPivot.getX() > nextPoint.getX()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								} else if (nextPivot.getY() > nextPoint.getY()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								}
							} else if (turnRightDirection == DOWN_RIGHT) {
								if (nextPivot.getX() > nextPoint.getX()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								} else if (nextPivot.getY() < nextPoint.getY()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								}
							} else if (turnRightDirection == DOWN_LEFT) {
								if (nextPivot.getX() < nextPoint.getX()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								} else if (nextPivot.getY() < nextPoint.getY()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								}
							} else if (turnRightDirection == UP_LEFT) {
								if (nextPivot.getX() < nextPoint.getX()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								} else if (nextPivot.getY() > nextPoint.getY()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								}
							}

						}
					}
				}
			}
			if (convexHullPointFound == true && nextPivot != null) {
				pivot = nextPivot;
				if (pivot != firstPivot) {
					pivot.color();
					convexHull.addPoint(pivot);
				} else {
					cycleIsFull = true;
				}
			} else {

				if (currentTurnRightDirection == UP_RIGHT) {
					currentTurnRightDirection = DOWN_RIGHT;
				} else if (currentTurnRightDirection == DOWN_RIGHT) {
					currentTurnRightDirection = DOWN_LEFT;
				} else if (currentTurnRightDirection == DOWN_LEFT) {
					currentTurnRightDirection = UP_LEFT;
				} else if (currentTurnRightDirection == UP_LEFT) {
					cycleIsFull = true;
					currentTurnRightDirection = UP_RIGHT;
				}
			}
			count++;
		}

		convexHull.addPoint(firstPivot);
		// Runs after the closing point is appended, so the first vertex appears twice in the dump.
		for (Object o : convexHull.getPoints()) {
			ColoredPoint p = (ColoredPoint) o;
			stream2.println("" + p.getX() + "\t-" + p.getY() + "\t"
					+ p.getID());
		}
		return convexHull;
	}

	/**
	 * Gift-wrapping sweep that turns clockwise from straight up. From the current pivot it takes
	 * the uncolored point in the current quadrant with the smallest turn angle, colors it and adds
	 * it. When a quadrant holds no candidate, it moves on in the order UP_RIGHT, DOWN_RIGHT,
	 * DOWN_LEFT, UP_LEFT. It stops on returning to the start point or after UP_LEFT yields
	 * nothing. The color flags of the input points are changed as a side effect.
	 */
	public Polygon calculateConvexHull(Set<ColoredPoint> points) {
		if (points.size() <= 2) {
			return new Polygon();
		}
		ColoredPoint[] pointArray = new ColoredPoint[points.size()];
		int count = 0;
		Iterator<ColoredPoint> pIter = points.iterator();

		while (pIter.hasNext()) {
			ColoredPoint nextPoint = pIter.next();
			// Clears flags left by an earlier hull, since the cache lets the same point objects
			// reappear across calls.
			nextPoint.uncolor();
			pointArray[count] = nextPoint;
			count++;
		}

		// The natural ordering of ColoredPoint decides which point becomes the start.
		Arrays.sort(pointArray);

		Polygon convexHull = new Polygon();
		if (pointArray.length == 0)
			return convexHull;
		ColoredPoint pivot = pointArray[0];
		// The start is never colored, so it stays a candidate and the sweep can close by picking
		// it again.
		ColoredPoint firstPivot = pivot;

		// Add the current pivot (aka. first point) to convex hull.
		convexHull.addPoint(firstPivot);

		double[] turnRightState = new double[2];
		double currentTurnRightDirection = UP_RIGHT;
		turnRightState[1] = Double.NaN;
		turnRightState[0] = Double.NaN;

		boolean cycleIsFull = false;
		count = 0;
		while (cycleIsFull == false) {
			// Rotate a turn left or turn right sweep line until it hits
			// the
			// next point.

			boolean convexHullPointFound = false;
			// updateTurnRightState writes angles within [0, π/2] for its quadrant cases, so the
			// first matching candidate always beats this start value; a NaN angle never does.
			double minTurnRightAngle = Math.PI;
			ColoredPoint nextPivot = null;

			for (int i = 0; i < pointArray.length; i++) {
				ColoredPoint nextPoint = pointArray[i];
				if (nextPoint.isColored() == true || nextPoint == pivot) {
					// If the point has been already included to Convex Hull it
					// cannot be included once again.
					continue;
				}
				// Seeding the current direction lets axis-aligned points resolve against the
				// sweep. For pivot (0,0) under UP_RIGHT, (0,5) gets angle 0 and (5,0) gets π/2,
				// both staying UP_RIGHT. (-5,0) keeps UP_RIGHT with angle NaN.
				turnRightState[1] = currentTurnRightDirection;
				turnRightState[0] = Double.NaN;
				updateTurnRightState(pivot, nextPoint, turnRightState);

				double turnRightAngle = turnRightState[0];
				double turnRightDirection = turnRightState[1];

				// Only points in the quadrant being swept count as candidates.
				if (turnRightDirection == currentTurnRightDirection) {
					// Note: TurnRightDirections of currentTurn and
					// nextPoint does matter, but the direction of the
					// vector between previous pivot and next pivot does
					// not make any sense!

					convexHullPointFound = true;

					if (turnRightAngle <= minTurnRightAngle) {
						if (nextPivot == null
								|| turnRightAngle < minTurnRightAngle) {
							// NextPoint is now really the turn right

							// pivotCandidate
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
							continue;
						} else if (turnRightAngle == minTurnRightAngle) {
							// Choice has to be made between new
							// nextPoint
							// and current pivotCandidate

							if (turnRightDirection == UP_RIGHT) {
								if (nextPivot.getX() > nextPoint.getX()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								} else if (nextPivot.getY() > nextPoint.getY()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								}
							} else if (turnRightDirection == DOWN_RIGHT) {
								if (nextPivot.getX() > nextPoint.getX()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								} else if (nextPivot.getY() < nextPoint.getY()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								}
							} else if (turnRightDirection == DOWN_LEFT) {
								if (nextPivot.getX() < nextPoint.getX()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								} else if (nextPivot.getY() < nextPoint.getY()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								}
							} else if (turnRightDirection == UP_LEFT) {
								if (nextPivot.getX() < nextPoint.getX()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								} else if (nextPivot.getY() > nextPoint.getY()) {
									nextPivot = nextPoint;
									minTurnRightAngle = turnRightAngle;
								}
							}

						}
					}
				}
			}
			// The null check covers a quadrant match whose angle stayed NaN, such as a point
			// straight left while sweeping UP_RIGHT. It sets the found flag without becoming a
			// candidate, so the sweep advances to the next quadrant instead.
			if (convexHullPointFound == true && nextPivot != null) {
				pivot = nextPivot;
				if (pivot != firstPivot) {
					pivot.color();
					convexHull.addPoint(pivot);
				} else {
					cycleIsFull = true;
				}
			} else {

				// The pivot stays where it is; only the quadrant being searched changes.
				if (currentTurnRightDirection == UP_RIGHT) {
					currentTurnRightDirection = DOWN_RIGHT;
				} else if (currentTurnRightDirection == DOWN_RIGHT) {
					currentTurnRightDirection = DOWN_LEFT;
				} else if (currentTurnRightDirection == DOWN_LEFT) {
					currentTurnRightDirection = UP_LEFT;
				} else if (currentTurnRightDirection == UP_LEFT) {
					cycleIsFull = true;
					currentTurnRightDirection = UP_RIGHT;
				}
			}
			count++;
		}

		// Repeats the start so the vertex list ends where it began, which gives getComparableEdges
		// a closing edge.
		convexHull.addPoint(firstPivot);

		return convexHull;
	}

	/**
	 * Writes the quadrant of p2 as seen from p1 into state[1], and the clockwise angle from that
	 * quadrant's starting axis into state[0]. For points on the same horizontal or vertical line,
	 * the result depends on the direction stored in the array on entry. If the stored direction
	 * matches none of the listed cases, the array is left unchanged.
	 */
	public void updateTurnRightState(Point p1, Point p2, double[] turnRightState) {
		// Arrays shorter than two are left untouched without any signal.
		if (turnRightState == null || turnRightState.length < 2) {
			// Sanity check.
			return;
		}
		double deltaY = p2.getY() - p1.getY();
		double deltaX = p2.getX() - p1.getX();
		// Zero only when the points coincide, which falls in case 3C, where it is not used, so
		// asin never sees a division by zero.
		double hypotenuse = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

		// Case 1: p2 is to the right of p1
		if (p1.getX() < p2.getX()) {
			// Case 1A: p1 Leads Upwards
			if (p1.getY() < p2.getY()) {
				turnRightState[1] = UP_RIGHT;
				// For p2 - p1 = (1,1): π/2 - asin(1/√2) = π/4.
				turnRightState[0] = (Math.PI / 2) - Math.asin(deltaY
						/ hypotenuse);
			}
			// Case 1B: p1 Leads Downwards
			else if (p1.getY() > p2.getY()) {
				turnRightState[1] = DOWN_RIGHT;
				// For p2 - p1 = (1,-1): -asin(-1/√2) = π/4.
				turnRightState[0] = -Math.asin(deltaY / hypotenuse);
			}
			// Case 1C: p1 is in same Y -> The direction is defined by
			// the previous state.
			else {
				// With UP_LEFT or DOWN_LEFT stored, nothing is written and the angle keeps its
				// value on entry.
				if (Double.isNaN(turnRightState[1])) {
					turnRightState[0] = Double.NaN;
					turnRightState[1] = UP_RIGHT;
				} else if (turnRightState[1] == UP_RIGHT) {
					turnRightState[0] = Math.PI / 2;
				} else if (turnRightState[1] == DOWN_RIGHT) {
					turnRightState[0] = 0;
				}
			}
		}
		// Case 2: p2 is to the left of p1
		else if (p1.getX() > p2.getX()) {
			// Case 2A: p1 Leads Upwards
			if (p1.getY() < p2.getY()) {
				turnRightState[1] = UP_LEFT;
				// For p2 - p1 = (-1,1): asin(1/√2) = π/4.
				turnRightState[0] = Math.asin(deltaY / hypotenuse);
			}
			// Case 2B: p1 Leads Downwards
			else if (p1.getY() > p2.getY()) {
				turnRightState[1] = DOWN_LEFT;
				// For p2 - p1 = (-1,-1): π/2 + asin(-1/√2) = π/4.
				turnRightState[0] = (Math.PI / 2) - (-Math.asin(deltaY / hypotenuse));
			}

			// Case 2C: p1 is in same Y -> The direction is defined by
			// the previous state.
			else {
				// A stored NaN yields UP_RIGHT here even though p2 lies to the left.
				if (Double.isNaN(turnRightState[1])) {
					turnRightState[0] = Double.NaN;
					turnRightState[1] = UP_RIGHT;
				} else if (turnRightState[1] == UP_LEFT) {
					turnRightState[0] = 0;
				} else if (turnRightState[1] == DOWN_LEFT) {
					turnRightState[0] = Math.PI / 2;
				}
			}
		}
		// Case 3: p1 and p2 share the same X
		else {
			// Case 3A: p1 Leads Upwards
			if (p1.getY() < p2.getY()) {
				// Straight up ends the UP_LEFT sweep at π/2 and starts the UP_RIGHT sweep at 0; a
				// stored DOWN direction leaves the array unchanged.
				if (turnRightState[1] == UP_LEFT) {
					turnRightState[0] = Math.PI / 2;
				} else if (turnRightState[1] == UP_RIGHT) {
					turnRightState[0] = 0;
				} else if (Double.isNaN(turnRightState[1])) {
					turnRightState[0] = 0;
					turnRightState[1] = UP_RIGHT;
				}
			}

			// Case 3B: p1 Leads Downwards
			else if (p1.getY() > p2.getY()) {
				// There is no NaN branch here, so a stored NaN or an UP direction leaves the array
				// unchanged.
				if (turnRightState[1] == DOWN_RIGHT) {
					turnRightState[0] = Math.PI / 2;
				} else if (turnRightState[1] == DOWN_LEFT) {
					turnRightState[0] = 0;
				}
			} else {
				// Case 3C: p1 and p2 are same points
				turnRightState[1] = UP_RIGHT;
				turnRightState[0] = 0;
			}
		}
	}

	// Turn Right Directions: 1 = Down Right, 3 = Down Left, 2 Up Left, 0 Up
	// Right

	public static String getDirection(double turnRightDirection) {
		String s = null;
		if (turnRightDirection == UP_RIGHT) {
			s = "up right";
		} else if (turnRightDirection == UP_LEFT) {
			s = "up left";
		} else if (turnRightDirection == DOWN_LEFT) {
			s = "down left";
		} else if (turnRightDirection == DOWN_RIGHT) {
			s = "down right";
		} else if (Double.isNaN(turnRightDirection)) {
			s = "NaN";
		} else {
			s = "Unknown";
		}
		return s;
	}

	/**
	 * Measures how much edgeIntersection depends on argument order as coordinates grow. For each
	 * exponent 0 to 15 it builds 100,000 random edge pairs scaled by 10 to that power and
	 * intersects each pair both ways. It then writes the exponent, the average distance and the
	 * largest distance between the two results, tab-separated, to the edges1 stream.
	 */
	public static void main(String[] args) {
		PrintStreamPool pool = new PrintStreamPool("C:\\foo");
		PrintStream stream1 = pool.getOutput("edges1");
		pool.getOutput("edges2");
		
		double l1 = Math.PI;
		double l2 = Math.E;
		
		Random r = new Random();
		
		new Point(0, 0);
		new Point(0, 0);
		
		int MAX_ITER = 100 * 1000;
		
		Average avg = new Average();		
		MaximumCalculator max = new MaximumCalculator();
		
		for (double i = 0; i <= 15; i++){			
			avg.reset();
			max.reset();
			
			// Both edges pass through the origin, so unless their angles make them parallel they
			// meet there, and any distance between p3 and p4 comes from rounding.
			for (int iter = 0;iter < MAX_ITER; iter++){
				double radian1 = r.nextDouble() * Math.PI;
				double radian2 = r.nextDouble() * Math.PI;
				Edge e1 = getEdge(radian1);
				Edge e2 = getEdge(radian2);
				scale(e1,i);
				scale(e2,i);
				
				Point p3 = e1.edgeIntersection(e2);
				Point p4 = e2.edgeIntersection(e1);
				double dist = p3.distance(p4);
				avg.update(dist);
				max.update(dist);
			}
			stream1.println(""+i+"\t"+avg.getAverage()+"\t"+max.getValue());
			
		}
	}
	
	/**
	 * Builds a segment of length 2 through the origin; for example, 0 radians gives (0,1) and
	 * approximately (0,-1). Angles in [0, π) cover each direction once because the segment is
	 * symmetric.
	 */
	public static Edge getEdge(double radians){
		double x1 = Math.sin(radians);
		double y1 = Math.cos(radians);
		double x2 = Math.sin(radians+Math.PI);
		double y2 = Math.cos(radians+Math.PI);
		
		return new Edge(new Point(x1,y1), new Point(x2,y2));
	}
	
	/**
	 * Scales both endpoints returned by the edge through scale(Point).
	 */
	public static void scale(Edge e, double i){
		Point begin = e.getBegin();
		Point end = e.getEnd();
		scale(begin,i);
		scale(end,i);
	}
	
	/**
	 * Multiplies both coordinates in place by 10 to the power i; i = 3 multiplies them by 1000.
	 */
	public static void scale(Point p, double i) {
		p.setX(p.getX() * Math.pow(10,i));
		p.setY(p.getY() * Math.pow(10,i));
	}
}
