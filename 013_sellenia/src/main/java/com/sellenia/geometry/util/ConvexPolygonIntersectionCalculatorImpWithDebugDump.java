package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.ComparableEdge;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.ModifiablePolygon;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.math.series.Average;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.util.collections.IntPair;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class ConvexPolygonIntersectionCalculatorImpWithDebugDump
implements ConvexPolygonIntersectionCalculator {
	/**
	 * Named output streams all come from this pool and are opened when the instance is built.
	 */
	public final PrintStreamPool pool = new PrintStreamPool(
			"C:\\foo"
	);
	
	public PrintStream boz = pool.getOutput("boz");
	int bozCount = 0;

	/**
	 * Sentinel meaning no crossing. The cache stores this same instance for non-crossing edge
	 * pairs and callers test it by identity, so a different point at (0,0) is not treated as none.
	 */
	public static final ColoredPoint NULL_POINT = new ColoredPoint(0.0, 0.0);
	/**
	 * Quadrant phase codes compared with ==; the hull walk visits them in the order UP_RIGHT,
	 * DOWN_RIGHT, DOWN_LEFT, UP_LEFT, and updateTurnRightState writes them into index 1 of its
	 * state array. They are not final, so reassigning one changes both the walk and getDirection.
	 */
	public static double UP_RIGHT = 0.0;
	public static double DOWN_RIGHT = 1.0;
	public static double UP_LEFT = 2.0;
	public static double DOWN_LEFT = 3.0;
	
	/**
	 * Crossings within 0.001 of this point trigger the HIT logging in
	 * calculateIntersectionOfConvexPolygons; the debug intersection method uses its own local
	 * point instead.
	 */
	private static Point debugPoint = new Point(695.0324099532036,373.92490913176704, 0.0);
	
	/**
	 * Static counter of HIT log lines, incremented by both intersection methods; the hull methods
	 * declare a local count that shadows it.
	 */
	private static int count = 0; 
	/**
	 * One cache per instance, kept across calls, so edges with the same endpoint IDs in a later
	 * call get the earlier result.
	 */
	EdgeIntersectionCache edgeIntersectionCache = new EdgeIntersectionCache();
	
	/**
	 * IDs of every accepted crossing point; it only grows, since nothing in this class removes
	 * entries.
	 */
	TreeSet<Integer> intersectionPointIDs = new TreeSet<Integer>();
	
	/**
	 * Formats an edge as beginID->endID; both endpoints must be IdentityPoints or the cast throws
	 * ClassCastException.
	 */
	private String idString(Edge e) {
		IdentityPoint bPoint = ((IdentityPoint)e.getBegin());
		int begin = bPoint.getID();
		
		bPoint = (IdentityPoint)e.getEnd(); 
		int end = bPoint.getID();
		
		return begin + "->" + end;
	}
	
	/**
	 * Supplies the ColoredPoint for each crossing that matches no existing vertex or generated
	 * point.
	 */
	protected IdentityPointFactory identityPointFactory =
		new IdentityPointFactory();
	
	/**
	 * stream receives the debug intersection's collected points and stream2 the debug hull's
	 * points.
	 */
	PrintStream stream = pool.getOutput("foo");
	PrintStream stream2 = pool.getOutput("foo2");
	
	/**
	 * Order-independent key for a pair of edges: each edge becomes an IntPair of its endpoint IDs
	 * with the smaller first, so 5->2 and 2->5 both give (2,5), and getFirst and getSecond order
	 * the two IntPairs by hashCode.
	 */
	protected static class EdgePair {
		IntPair edgeId1 = new IntPair(-1,
				-1);
		IntPair edgeId2 = new IntPair(-1, 
				-1);
		
		Edge e1;
		Edge e2;
		
		protected
		EdgePair(Edge e1, Edge e2) {
			this.e1 = e1;
			this.e2 = e2;
			initEdgeId(edgeId1, e1);
			initEdgeId(edgeId2, e2);
		}
		
		private void
		initEdgeId(IntPair edgeId, Edge e) {
			IdentityPoint ip =  (IdentityPoint)e.getBegin();
			int begin = ip.getID();
			ip = (IdentityPoint)e.getEnd();
			int end = ip.getID();
			if (begin < end) {
				edgeId.setValues(begin, end);
			}
			else {
				edgeId.setValues(end, begin);
			}
		}
		
		protected IntPair
		getFirst() {
			// With equal hashCodes this returns the second edge's IntPair, so the split then
			// depends on argument order.
			if (edgeId1.hashCode() < edgeId2.hashCode()) {
				return edgeId1;
			}
			else {
				return edgeId2;
			}
		}
		
		protected IntPair
		getSecond() {
			// Compares by reference with the object getFirst picked and returns whichever of the
			// two was not chosen.
			if (edgeId1 == getFirst()) {
				return edgeId2;
			}
			else {
				return edgeId1;
			}
		}
	}
	
	/**
	 * Two-level map: the outer key is the EdgePair's first IntPair, the inner key its second, and
	 * the value the crossing point or NULL_POINT. Points created for crossings are kept in points
	 * so one location reuses one object, and externalPoints holds vertices from
	 * updateExternalPoints that crossings snap onto.
	 */
	protected
	class EdgeIntersectionCache {
		HashMap<IntPair, HashMap<IntPair, ColoredPoint>> cache = 
			new HashMap<IntPair, HashMap<IntPair, ColoredPoint>>();
		
		TreeSet<ColoredPoint> points = new TreeSet<ColoredPoint>();
		TreeSet<ColoredPoint> externalPoints = new TreeSet<ColoredPoint>();
		
		/**
		 * Empties the pair map and the generated points but leaves externalPoints as they are.
		 */
		protected void 
		reset() {
			cache.clear();
			points.clear();
		}
		
		/**
		 * Writes one line per generated point in the TreeSet's order: x, a tab, a dash before y, a
		 * tab and the ID.
		 */
		protected void
		dumpPoints(PrintStream stream) {
			Iterator<ColoredPoint> iter = points.iterator();
			while (iter.hasNext()) {
				ColoredPoint p = iter.next();
				stream.println(p.getX() +
						"\t-" + p.getY() + "\t" + p.getID());
			}
		}
		
		/**
		 * Every point of p must be a ColoredPoint, else the cast throws; points already present by
		 * the TreeSet's ordering are skipped.
		 */
		protected void
		updateExternalPoints(Polygon p) {
			Collection coll = p.getPoints();
			for (Object point : coll) {
				ColoredPoint cp = (ColoredPoint)point;
				if (!externalPoints.contains(cp)) {
					externalPoints.add(cp);
				}
			}
		}
		
		/**
		 * Returns an existing object for p when one exists: first a generated point equal to p,
		 * then an external point within 1e-9, and only otherwise a new factory point, which is
		 * recorded in points for later calls.
		 */
		private ColoredPoint
		generate(Point p) {
			ColoredPoint pNew;

			// Already generated point?
			if (points.contains(p)) {
				// The TreeSet test uses the set's ordering; this scan then returns the stored
				// instance equal to p rather than p itself, and falls through to the external scan
				// if none is equal.
				Iterator<ColoredPoint> iter = points.iterator();
				while (iter.hasNext()) {
					ColoredPoint scanCP = iter.next();
					if (p.equals(scanCP)) {
						return scanCP;
					}
				}
			}
			
			Iterator iter = externalPoints.iterator();
			while(iter.hasNext()) {
				ColoredPoint cp = (ColoredPoint)iter.next();
				// Plain Euclidean tolerance of 1e-9; the first match in externalPoints' order
				// wins.
				if (p.distance(cp) < 0.000000001) {
					return cp;
				}
			}
			
			pNew = identityPointFactory.createColoredPoint(p);
			points.add(pNew);
			
			return pNew;
		}
		
		/**
		 * Thin entry point; all lookup and storage happens in updateCache.
		 */
		protected 
		ColoredPoint getIntersection(Edge e1, Edge e2) {
			ColoredPoint p = null;
			p = updateCache(e1,e2);
			return p;
		}
		
		/**
		 * True only when edge1 runs from ID 2 to ID 3 and edge2 from ID 1 to ID 2, in those
		 * directions.
		 */
		protected
		boolean debugEhto(Edge edge1, Edge edge2) {
			IdentityPoint begin1 = (IdentityPoint) edge1.getBegin();
			IdentityPoint end1 = (IdentityPoint) edge1.getEnd();
			IdentityPoint begin2 = (IdentityPoint) edge2.getBegin();
			IdentityPoint end2 = (IdentityPoint) edge2.getEnd();
			
			if(begin1.getID() == 2 &&
			   end1.getID() == 3 &&
			   begin2.getID() == 1 &&
			   end2.getID() == 2) {
				return true;
			}
			
			return false;
		}
		
		/**
		 * Looks up the outer map by getFirst and the inner entry by getSecond; a stored value,
		 * including NULL_POINT, is returned without recomputing. On a miss it computes
		 * e1.edgeIntersection(e2), returns an endpoint object when the result isSame as one,
		 * otherwise snaps through generate, then stores and returns the result. All four endpoints
		 * must be IdentityPoints, and an endpoint returned this way is cast to ColoredPoint.
		 */
		protected ColoredPoint updateCache(Edge e1, Edge e2) {
			
			IdentityPoint begin1 = (IdentityPoint) e1.getBegin();
			IdentityPoint begin2 = (IdentityPoint) e2.getBegin();
			IdentityPoint end1 = (IdentityPoint) e1.getEnd();
			IdentityPoint end2 = (IdentityPoint) e2.getEnd();
			
			// get pair first.
			EdgePair pair = new EdgePair(e1,e2);
			IntPair start = pair.getFirst();
			
			HashMap<IntPair, ColoredPoint> map;
			map = cache.get(start);
			
			if (map != null) {
				// See cache. If the point is already asked, return it.
				ColoredPoint cp = map.get(pair.getSecond());
				if (cp != null) {
					return cp;
				}
				else {
					// Only e1.edgeIntersection(e2) is computed; the stored result is then served
					// whenever the same two edges map to this key.
					Point p = e1.edgeIntersection(e2);
					if (p != null) {
						// Endpoints are checked in the order e1 begin, e1 end, e2 begin, e2 end,
						// so at a shared vertex e1's object is returned; reusing the vertex object
						// keeps it from appearing twice in the caller's point set.
						if (p.isSame(e1.getBegin())) {
							cp = (ColoredPoint)e1.getBegin();
						}
						else
						if (p.isSame(e1.getEnd())) {
							cp = (ColoredPoint)e1.getEnd();
						}
						else
						if (p.isSame(e2.getBegin())) {
							cp = (ColoredPoint)e2.getBegin();
						}
						else
						if (p.isSame(e2.getEnd())) {
							cp = (ColoredPoint)e2.getEnd();
						}
						else {
							cp = generate(p);
							
							// If no point came back, the edge IDs and coordinates are printed and
							// the JVM exits with status 0.
							if (cp == null) {
								System.err.println("32 napattiin");
								System.err.println(begin1.getID()+"->"+end1.getID());
								System.err.println(begin2.getID()+"->"+end2.getID());
								System.err.println(begin1.getX()+"\t-"+begin1.getY());
								System.err.println(end1.getX()+"\t-"+end1.getY() +"\n");					
								System.err.println(begin2.getX()+"\t-"+begin2.getY());
								System.err.println(end2.getX()+"\t-"+end2.getY() +"\n");
								System.err.println(begin2.getID() + "->" + end2.getID());
								System.exit(0);
							}
						}
					}
					else {
						// Non-crossing pairs are cached as NULL_POINT too, so they are not
						// recomputed.
						cp = NULL_POINT;
					}
					
					// NULL_POINT's ID is compared here, so only real points reach the ID-specific
					// logging below.
					if (cp.getID() != NULL_POINT.getID()) {
						if ((cp.getID() == 34) ||
						    (cp.getID() == 36)) {			
							System.err.println("cache: e1=" + e1);
							System.err.println("cache: e2=" + e2);
						}
					}

					// The inner map is already registered in cache, so putting into it is enough.
					map.put(pair.getSecond(), cp);
					return cp;
				}
			}
			else { 
				// a totally new map
				map = new HashMap<IntPair, ColoredPoint>();
				// First query for this outer key: the new inner map is registered in cache only
				// after its first entry is put.
				Point p = e1.edgeIntersection(e2);
				
				ColoredPoint cp = null;
				if (p != null) {
					if (p.isSame(e1.getBegin())) {
						cp = (ColoredPoint)e1.getBegin();
					}
					else
					if (p.isSame(e1.getEnd())) {
						cp = (ColoredPoint)e1.getEnd();
					}
					else
					if (p.isSame(e2.getBegin())) {
						cp = (ColoredPoint)e2.getBegin();
					}
					else
					if (p.isSame(e2.getEnd())) {
						cp = (ColoredPoint)e2.getEnd();
					}
					else {
						cp = generate(p);
					}
				}
				else {
					cp = NULL_POINT;
				}
				
				if (cp.getID() != NULL_POINT.getID()) {
					if ((cp.getID() == 34) ||
					    (cp.getID() == 36)) {
						System.err.println("cache: e1=" + e1);
						System.err.println("cache: e2=" + e2);
						System.err.println(begin1.getID()+"->"+end1.getID());
						System.err.println(begin2.getID()+"->"+end2.getID());
						System.err.println("Oli pakko luoda " +
								cp.getID() +
								" , cp=" +
								cp +
								" ***");
					}
				}
				
				map.put(pair.getSecond(), cp);
				cache.put(start, map);
				
				return cp;
			}
		}
	}
	
	/**
	 * Pairs each point with the next in getPoints() order: points p0, p1, p2 yield edges (p0,p1)
	 * and (p1,p2), and no edge from the last point back to the first is added here. An empty or
	 * single-point polygon gives an empty list. Each point must be a ColoredPoint, and each edge's
	 * IDs are printed to System.err.
	 */
	private LinkedList<ComparableEdge> getComparableEdges(Polygon 
			convexPolygon) {
		LinkedList<ComparableEdge> edges = new LinkedList();
		
		ColoredPoint foo;
		ColoredPoint previous = null;
		ColoredPoint first = null;
		ColoredPoint current = null;
		Iterator<Point> iter = convexPolygon.getPoints().iterator();
		
		while (iter.hasNext()) {
			if (previous == null) {
				foo = (ColoredPoint) iter.next();
				first = foo;
				previous = first;
				continue;
			}
			else {
				// current is null only at the second point, when previous already holds the first;
				// afterwards the last endpoint becomes the new start.
				if (current != null) {
					previous = current;
				}
			}
			
			current = (ColoredPoint) iter.next();
			
			System.err.print(
					"(" + 
					previous.getID() +
					" , " +
					current.getID() +
					")->");
			
			edges.add(new ComparableEdge(previous, current));
		}
		System.err.println("");
		
		return edges;
	}

	/**
	 * Tests every edge pair, so with 4 edges each it makes 16 cache queries. Crossings are kept
	 * only when Polygon.distance to both polygons is under 1e-6, and the collected set goes to
	 * calculateConvexHull, which returns a new Polygon() for fewer than three points.
	 */
	@Override
	public Polygon calculateIntersectionOfConvexPolygons(
			Polygon convexPolygon1, Polygon convexPolygon2) {
			
			LinkedList<ComparableEdge> edges1 = getComparableEdges(convexPolygon1);
			LinkedList<ComparableEdge> edges2 = getComparableEdges(convexPolygon2);

			// Find edge intersection points
			HashSet<ColoredPoint> intersectionPoints = new HashSet<ColoredPoint>();
			for (ComparableEdge edge1 : edges1) {
					for (ComparableEdge edge2 : edges2) { 
							// Ask the cache..
							ColoredPoint intersectionPoint = edgeIntersectionCache.getIntersection(
								edge1, edge2);
							// Identity check against the sentinel, matching how the cache stores
							// non-crossings.
							if (intersectionPoint != NULL_POINT) {
									
									// Diagnostic only: logs both edges and the point ID when the
									// crossing lands within 0.001 of debugPoint.
									if (intersectionPoint.distance(debugPoint) < 0.001) {
										System.err.println("********** HIT = " + count++);
										System.err.println("	edge1=" + edge1 + idString(edge1));
										System.err.println("	edge2=" + edge2 + idString(edge2)); 
										System.err.println("intersectionPoint = " + 
												intersectionPoint + " and its ID is " + 
												intersectionPoint.getID());
									}

									
									if (
										convexPolygon1.distance(
												intersectionPoint) < 0.000001 &&
										convexPolygon2.distance(
												intersectionPoint) < 0.000001) {
										intersectionPoints.add(intersectionPoint);
										intersectionPointIDs.add(intersectionPoint.getID());
									}
							}
							
							// Vertex containment is tested inside the inner loop, so each vertex
							// is checked once per edge of the other polygon; the HashSet collapses
							// the repeats.
							if (convexPolygon2.includes(edge1.getBegin())) {
								intersectionPoints.add((ColoredPoint)edge1.getBegin());
							}
							if (convexPolygon2.includes(edge1.getEnd())) {
								intersectionPoints.add((ColoredPoint)edge1.getEnd());
							}
							if(convexPolygon1.includes(edge2.getBegin())) {
								intersectionPoints.add((ColoredPoint)edge2.getBegin());
							}
							if(convexPolygon1.includes(edge2.getEnd())) {
								intersectionPoints.add((ColoredPoint)edge2.getEnd());
							}
					}
			}
			return calculateConvexHull(intersectionPoints);
	}

	/**
	 * Same collection as calculateIntersectionOfConvexPolygons with extra output: both polygons'
	 * vertices go to the fooTriangle and fooSquare streams, the raw edgeIntersection is computed
	 * beside the cached one, and the result comes from debugCalculateConvexHull. The local pool
	 * and debugPoint shadow the fields of the same names.
	 */
	public Polygon debugCalculateIntersectionOfConvexPolygons(
		Polygon convexPolygon1, Polygon convexPolygon2) {
		
		PrintStreamPool pool = new PrintStreamPool("C:\\foo");
		Point debugPoint = new Point(596.645, 561.51);
		
		PrintStream fooTriangle = pool.getOutput("fooTriangle");
		Point p;
		Collection coll = convexPolygon1.getPoints();
		Iterator iter = coll.iterator();
		while(iter.hasNext()) {
			p = (Point)iter.next();
			fooTriangle.println(p.getX() + "\t-"+p.getY());
		}
		
		PrintStream fooSquare = pool.getOutput("fooSquare");
		coll = convexPolygon2.getPoints();
		iter = coll.iterator();
		while(iter.hasNext()) {
			p = (Point)iter.next();
			fooSquare.println(p.getX() + "\t-"+p.getY());
		}
		
		LinkedList<ComparableEdge> edges1 = getComparableEdges(convexPolygon1);
		LinkedList<ComparableEdge> edges2 = getComparableEdges(convexPolygon2);

		// Find edge intersection points
		HashSet<ColoredPoint> intersectionPoints = new HashSet<ColoredPoint>();
		for (ComparableEdge edge1 : edges1) {
				for (ComparableEdge edge2 : edges2) { 
						p = edge1.edgeIntersection(edge2);
						
						// Logs whether polygon 1 includes an edge2 endpoint lying within 0.1 of
						// the local debugPoint.
						if (debugPoint.distance(edge2.getBegin()) < 0.1) {
							System.err.println("EKA: " + edge2);
							if(convexPolygon1.includes(edge2.getBegin())) {
								System.err.println("KOLMIO SISALTAA SEN!");
							}
							else {
								System.err.println("EI MUUTEN SISALLA SITA");
							}
						}
						
						if (debugPoint.distance(edge2.getEnd()) < 0.1) {
							System.err.println("TOKA: " + edge2);
							if(convexPolygon1.includes(edge2.getEnd())) {
								System.err.println("KOLMIO SISALTAA SEN!");
							}
							else {
								System.err.println("EI MUUTEN SISALLA SITA");
							}
						}
						
						ColoredPoint intersectionPoint = edgeIntersectionCache.getIntersection(
							edge1, edge2);
						
						// A raw crossing with a cached NULL_POINT means the cache holds an entry
						// for these endpoint IDs that differs from the fresh result, for example
						// one stored by an earlier call; the pair is logged to System.err and its
						// coordinates to the bar stream.
						if (p != null && intersectionPoint == NULL_POINT) {
							PrintStream foo = pool.getOutput("bar");
							System.err.println("Vertailussa kaaret:\n\t" + edge1 + "\n\t" + edge2 + " **************");
							foo.println(edge1.getBegin().getX() + "\t-"+edge1.getBegin().getY());
							foo.println(edge1.getEnd().getX() + "\t-"+edge1.getEnd().getY());
							foo.println();
							foo.println(edge2.getBegin().getX() + "\t-"+edge2.getBegin().getY());
							foo.println(edge2.getEnd().getX() + "\t-"+edge2.getEnd().getY() +"\n");
							System.err.println("Id kokoelma");
							IdentityPoint begin1 = (IdentityPoint) edge1.getBegin();
							IdentityPoint end1 = (IdentityPoint) edge1.getEnd();
							IdentityPoint begin2 = (IdentityPoint) edge2.getBegin();
							IdentityPoint end2 = (IdentityPoint) edge2.getEnd();
							System.err.println(begin1.getID()+"->"+end1.getID());
							System.err.println(begin2.getID()+"->"+end2.getID());
							
						}
						
						
						if (intersectionPoint != NULL_POINT) {
								
								if (intersectionPoint.distance(debugPoint) < 0.001) {
									System.err.println("********** HIT = " + count++);
									System.err.println("	edge1=" + edge1 + idString(edge1));
									System.err.println("	edge2=" + edge2 + idString(edge2)); 
									System.err.println("intersectionPoint = " + 
											intersectionPoint + " and its ID is " + 
											intersectionPoint.getID());
								}

								
								if (
									convexPolygon1.distance(
											intersectionPoint) < 0.000001 &&
									convexPolygon2.distance(
											intersectionPoint) < 0.000001) {
									intersectionPoints.add(intersectionPoint);
									intersectionPointIDs.add(intersectionPoint.getID());
								}
						}
						
						if (convexPolygon2.includes(edge1.getBegin())) {
							intersectionPoints.add((ColoredPoint)edge1.getBegin());
						}
						if (convexPolygon2.includes(edge1.getEnd())) {
							intersectionPoints.add((ColoredPoint)edge1.getEnd());
						}
						if(convexPolygon1.includes(edge2.getBegin())) {
							intersectionPoints.add((ColoredPoint)edge2.getBegin());
						}
						if(convexPolygon1.includes(edge2.getEnd())) {
							intersectionPoints.add((ColoredPoint)edge2.getEnd());
						}
				}
		}
		// Dumps the collected point set to stream as x, dash-prefixed y and ID lines before
		// building the hull.
		coll = intersectionPoints;
		iter = coll.iterator();
		while (iter.hasNext()) {
			ColoredPoint cp = (ColoredPoint)iter.next();
			stream.println(cp.getX() + "\t-" + cp.getY() + "\t" +
					cp.getID());
		}
		return debugCalculateConvexHull(intersectionPoints);
	}

	/**
	 * Same walk as calculateConvexHull; afterwards it also writes the points of the resulting
	 * polygon to stream2.
	 */
	public Polygon debugCalculateConvexHull(Set<ColoredPoint> points) {
			if (points.size() <= 2) {
			    // Not possible to create a polygon
			    return new Polygon();
			}
			
			// Search for the leftmost coordinate point
			// and put the point at the beginning of the sorted list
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
			
			ModifiablePolygon convexHull = new ModifiablePolygon();
			if (pointArray.length == 0) {
			    return new Polygon();
			}
			
			// Do the famous algorithm!
			ColoredPoint pivot = pointArray[0]; 
			ColoredPoint firstPivot = pivot;
	
			convexHull.addPoint(firstPivot);
	
			double[] turnRightState = new double[2];
			double currentTurnRightDirection = UP_RIGHT;
			turnRightState[1] = Double.NaN;
			turnRightState[0] = Double.NaN;
	
			boolean cycleIsFull = false;
			count = 0;
			while (!cycleIsFull) {
				boolean convexHullPointFound = false;
				double minTurnRightAngle = Math.PI;
				ColoredPoint nextPivot = null;
				
				for (int i=0; i < pointArray.length; i++) {
					ColoredPoint nextPoint = pointArray[i];
					
					if (nextPoint.isColored() || nextPoint == pivot) {
						// Already on convex hull, or the current pivot
						continue;
					}
					
					turnRightState[0] = Double.NaN;
					turnRightState[1] = currentTurnRightDirection;
					updateTurnRightState(pivot, nextPoint, turnRightState);
					double turnRightAngle = turnRightState[0];
					double turnRightDirection = turnRightState[1];
	
					if (turnRightDirection != currentTurnRightDirection) {
						// Switching to another cycle direction
						continue;
					}
					
					convexHullPointFound = true;
					if (turnRightAngle <= minTurnRightAngle) {
					    if (nextPivot == null || turnRightAngle < minTurnRightAngle) {
						nextPivot = nextPoint;
						minTurnRightAngle = turnRightAngle;
					    }
					    else if (turnRightAngle == minTurnRightAngle) {
						// Decide upon position
						if (turnRightDirection == UP_RIGHT) {
						    if (nextPivot.getX() > nextPoint.getX()) {
							// Next point is closer
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						    else if (nextPivot.getY() > nextPoint.getY()) {
							// Next point is upper
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						}
						else if (turnRightDirection == DOWN_RIGHT) { 
						    if (nextPivot.getX() > nextPoint.getX()) {
							// Next point is closer
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						    else if (nextPivot.getY() < nextPoint.getY()) {
							// Next point is lower
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						}
						else if (turnRightDirection == DOWN_LEFT) { 
						    if (nextPivot.getX() < nextPoint.getX()) {
							// Next point is closer
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						    else if (nextPivot.getY() < nextPoint.getY()) {
							// Next point is lower
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						}
						else if (turnRightDirection == UP_LEFT) { 
						    if (nextPivot.getX() < nextPoint.getX()) {
							// Next point is closer
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						    else if (nextPivot.getY() > nextPoint.getY()) {
							// Next point is upper
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						}
					    }
					}
				}
	
				// If nextPivot is found, it is used as new pivot
				if (convexHullPointFound && (nextPivot != null)) {
					pivot = nextPivot;
					if (pivot != firstPivot) {
					    // Don't color the first pivot,
					    // otherwise we'll get stuck in a wrong direction.
					    pivot.color();
					    convexHull.addPoint(pivot);
					}
					else {
					    cycleIsFull = true;
					}
				}
				else {
					// Otherwise, it is time to move to another
					// cycle direction (clockwise again). That
					// is, one cycle was finished.
					if (currentTurnRightDirection == UP_RIGHT) {
						currentTurnRightDirection = DOWN_RIGHT;
					}
					else if (currentTurnRightDirection == DOWN_RIGHT) {
						currentTurnRightDirection = DOWN_LEFT;
					}
					else if (currentTurnRightDirection == DOWN_LEFT) {
						currentTurnRightDirection = UP_LEFT;
					}
					else if (currentTurnRightDirection == UP_LEFT) {
						cycleIsFull = true;
						currentTurnRightDirection = UP_RIGHT;
					}
				}
				count++;
			}
			
			// Closing the hull.
			convexHull.addPoint(firstPivot);
			// Writes the hull's points to stream2 as x, dash-prefixed y and ID.
			Collection coll = convexHull.getPolygon().getPoints(); 
			Iterator iter = coll.iterator();
			while (iter.hasNext()) {
				ColoredPoint cp = (ColoredPoint) iter.next();
				stream2.println(cp.getX() + "\t-" + cp.getY() + "\t" +
						cp.getID());
			}
			
			return convexHull.getPolygon();
		}

		/**
		 * Gift-wrapping walk: from the first point after sorting, each step picks, among uncolored
		 * points in the current quadrant phase from the pivot, the one with the smallest clockwise
		 * turn angle, colors it and appends it. When a phase has no usable candidate the phase
		 * advances; the walk ends when the first pivot is picked again or UP_LEFT is exhausted,
		 * and the first pivot is appended once more to close. Colors are set on the caller's point
		 * objects.
		 */
		public Polygon calculateConvexHull(Set<ColoredPoint> points) {
				if (points.size() <= 2) {
				    // Not possible to create a polygon
				    return new Polygon();
				}
				
				// Search for the leftmost coordinate point
				// and put the point at the beginning of the sorted list
				ColoredPoint[] pointArray = new ColoredPoint[points.size()];
				int count = 0;
				
				Iterator<ColoredPoint> pIter = points.iterator();
				while (pIter.hasNext()) {
				    ColoredPoint nextPoint = pIter.next();
				    // Clearing the color first matters because points can be shared with earlier
				    // calls, and a leftover color would hide a point from the walk.
				    nextPoint.uncolor();
				    pointArray[count] = nextPoint;
				    count++;
				}
				
				// Which point ends up first depends on ColoredPoint's compareTo; that point starts
				// the walk.
				Arrays.sort(pointArray);
				
				ModifiablePolygon convexHull = new ModifiablePolygon();
				if (pointArray.length == 0) {
				    return new Polygon();
				}
				
				// Do the famous algorithm!
				ColoredPoint pivot = pointArray[0]; 
				ColoredPoint firstPivot = pivot;
		
				convexHull.addPoint(firstPivot);
		
				// Index 0 receives the angle and index 1 the direction; index 1 is seeded with the
				// current phase before each call, so points on a horizontal or vertical line
				// through the pivot get an angle in that phase.
				double[] turnRightState = new double[2];
				double currentTurnRightDirection = UP_RIGHT;
				turnRightState[1] = Double.NaN;
				turnRightState[0] = Double.NaN;
		
				boolean cycleIsFull = false;
				count = 0;
				// For the square (0,0),(2,0),(2,2),(0,2) with (0,0) sorted first: in UP_RIGHT,
				// (0,2) straight up has angle 0 and wins; from (0,2), (2,2) on the same y gets
				// PI/2 and wins; from (2,2) only (2,0) straight down matches UP_RIGHT, with a NaN
				// angle, so the phase moves to DOWN_RIGHT where (2,0) gets PI/2; from (2,0) the
				// phase moves to DOWN_LEFT where (0,0) gets PI/2 and ends the walk as
				// (0,0),(0,2),(2,2),(2,0),(0,0).
				while (!cycleIsFull) {
					boolean convexHullPointFound = false;
					double minTurnRightAngle = Math.PI;
					ColoredPoint nextPivot = null;
					
					// The starting pivot is a candidate too; selecting it again closes the walk.
					for (int i=0; i < pointArray.length; i++) {
						ColoredPoint nextPoint = pointArray[i];
						
						// Colors here come only from earlier steps of this walk, since every point
						// was uncolored above.
						if (nextPoint.isColored() || nextPoint == pivot) {
							// Already on convex hull, or the current pivot
							continue;
						}
						
						turnRightState[0] = Double.NaN;
						turnRightState[1] = currentTurnRightDirection;
						updateTurnRightState(pivot, nextPoint, turnRightState);
						double turnRightAngle = turnRightState[0];
						double turnRightDirection = turnRightState[1];
		
						// Points in another quadrant wait for a later phase.
						if (turnRightDirection != currentTurnRightDirection) {
							// Switching to another cycle direction
							continue;
						}
						
						convexHullPointFound = true;
						// minTurnRightAngle starts at PI, above any angle from
						// updateTurnRightState, so the first matching candidate with a real angle
						// is taken; a NaN angle fails this test and is never chosen.
						if (turnRightAngle <= minTurnRightAngle) {
						    if (nextPivot == null || turnRightAngle < minTurnRightAngle) {
							nextPivot = nextPoint;
							minTurnRightAngle = turnRightAngle;
						    }
						    else if (turnRightAngle == minTurnRightAngle) {
							// Decide upon position
							if (turnRightDirection == UP_RIGHT) {
							    // On an equal angle both candidates lie on one ray from the pivot;
							    // in the right-hand phases a smaller x replaces the choice,
							    // otherwise a smaller y in UP_RIGHT and a larger y in DOWN_RIGHT.
							    if (nextPivot.getX() > nextPoint.getX()) {
								// Next point is closer
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							    }
							    else if (nextPivot.getY() > nextPoint.getY()) {
								// Next point is upper
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							    }
							}
							else if (turnRightDirection == DOWN_RIGHT) { 
							    if (nextPivot.getX() > nextPoint.getX()) {
								// Next point is closer
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							    }
							    else if (nextPivot.getY() < nextPoint.getY()) {
								// Next point is lower
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							    }
							}
							else if (turnRightDirection == DOWN_LEFT) { 
							    // In the left-hand phases a larger x replaces the choice,
							    // otherwise a larger y in DOWN_LEFT and a smaller y in UP_LEFT.
							    if (nextPivot.getX() < nextPoint.getX()) {
								// Next point is closer
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							    }
							    else if (nextPivot.getY() < nextPoint.getY()) {
								// Next point is lower
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							    }
							}
							else if (turnRightDirection == UP_LEFT) { 
							    if (nextPivot.getX() < nextPoint.getX()) {
								// Next point is closer
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							    }
							    else if (nextPivot.getY() > nextPoint.getY()) {
								// Next point is upper
								nextPivot = nextPoint;
								minTurnRightAngle = turnRightAngle;
							    }
							}
						    }
						}
					}
		
					// If nextPivot is found, it is used as new pivot
					if (convexHullPointFound && (nextPivot != null)) {
						pivot = nextPivot;
						if (pivot != firstPivot) {
						    // Don't color the first pivot,
						    // otherwise we'll get stuck in a wrong direction.
						    pivot.color();
						    convexHull.addPoint(pivot);
						}
						else {
						    cycleIsFull = true;
						}
					}
					else {
						// Otherwise, it is time to move to another
						// cycle direction (clockwise again). That
						// is, one cycle was finished.
						if (currentTurnRightDirection == UP_RIGHT) {
							// The pivot stays put when the phase advances, so the next pass
							// searches from the same point in the new quadrant.
							currentTurnRightDirection = DOWN_RIGHT;
						}
						else if (currentTurnRightDirection == DOWN_RIGHT) {
							currentTurnRightDirection = DOWN_LEFT;
						}
						else if (currentTurnRightDirection == DOWN_LEFT) {
							currentTurnRightDirection = UP_LEFT;
						}
						else if (currentTurnRightDirection == UP_LEFT) {
							// Exhausting UP_LEFT without reaching the first pivot still ends the
							// walk, and the closing append below follows.
							cycleIsFull = true;
							currentTurnRightDirection = UP_RIGHT;
						}
					}
					count++;
				}
				
				// Closing the hull.
				convexHull.addPoint(firstPivot);
				
				return convexHull.getPolygon();
			}
		
		/**
		 * Classifies p2 relative to p1 into one of four quadrants and an angle in 0..PI/2 measured
		 * clockwise from that quadrant's starting axis: up for UP_RIGHT, right for DOWN_RIGHT,
		 * down for DOWN_LEFT, left for UP_LEFT. For example, p1=(0,0) and p2=(1,1) give UP_RIGHT
		 * with PI/2 - asin(1/sqrt(2)) = PI/4. When p2 lies on a horizontal or vertical line through
		 * p1, index 1 keeps the direction stored in it on entry and only the angle may be set.
		 */
		public void updateTurnRightState(Point p1, Point p2, double[] turnRightState) {
			// A null or short array is ignored, leaving the caller's values untouched.
			if (turnRightState == null || turnRightState.length < 2) {
				return;
			}
			
			double deltaY = p2.getY() - p1.getY();
			double deltaX = p2.getX() - p1.getX();
			// The hypotenuse turns deltaY into the sine for asin; it is zero only for coincident
			// points, which take the last branch and never divide.
			double hypotenuse = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
			if (p1.getX() < p2.getX()) {
			    if (p1.getY() < p2.getY()) {
				// The second point is on the upper right.
				turnRightState[1] = UP_RIGHT;
				turnRightState[0] = Math.PI/2.0 - Math.asin(deltaY/hypotenuse);
			    }
			    else if (p1.getY() > p2.getY()) {
				// Second point is on the lower right.
				// The turning angle is 0..90.
				turnRightState[1] = DOWN_RIGHT;
				// deltaY is negative here, so the negated asin lies in 0..PI/2: p2-p1=(1,-1) gives
				// PI/4.
				turnRightState[0] = -Math.asin(deltaY/hypotenuse);
			    }
			    else {
				// Index 1 holds NaN only if the caller seeded it so; the hull methods always seed
				// a phase constant, so this branch is not reached from them.
				if (Double.isNaN(turnRightState[1])) {
				    // Lowest point
				    turnRightState[0] = Double.NaN;
				    turnRightState[1] = UP_RIGHT;
				}
				else {
				    // Same y coordinate
				    if (turnRightState[1] == UP_RIGHT) {
					// Straight right ends the UP_RIGHT sweep at PI/2 and starts DOWN_RIGHT at 0;
					// under a left-hand phase index 0 keeps its entry value.
					turnRightState[0] = Math.PI/2.0;
				    }
				    else if (turnRightState[1] == DOWN_RIGHT) {
					turnRightState[0] = 0.0;
				    }
				}
			    }
			}
			else if (p1.getX() > p2.getX()) {
			    if (p1.getY() < p2.getY()) {
				// The second point is on the upper left.
				turnRightState[1] = UP_LEFT;
				// deltaY is positive here: p2-p1=(-1,1) gives asin(1/sqrt(2)) = PI/4.
				turnRightState[0] = Math.asin(deltaY/hypotenuse);
			    }
			    else if (p1.getY() > p2.getY()) {
				// The second point is on the lower left.
				turnRightState[1] = DOWN_LEFT;
				// Equals PI/2 + asin(deltaY/hypotenuse) with deltaY negative: p2-p1=(-1,-1) gives
				// PI/2 - PI/4 = PI/4.
				turnRightState[0] = Math.PI/2.0 - (-Math.asin(deltaY/hypotenuse));
			    }
			    else {
				if (Double.isNaN(turnRightState[1])) {
				    // Lowest point
				    turnRightState[0] = Double.NaN;
				    turnRightState[1] = UP_RIGHT;
				}
				else {
				    // Same y coordinate
				    if (turnRightState[1] == UP_LEFT) {
					// Straight left starts the UP_LEFT sweep at 0 and ends DOWN_LEFT at PI/2;
					// under a right-hand phase index 0 keeps its entry value.
					turnRightState[0] = 0.0;
				    }
				    else if (turnRightState[1] == DOWN_LEFT) {
					turnRightState[0] = Math.PI/2.0;
				    }
				}
			    }
			}
			else { // p1.getX() == p2.getX()
			    if (p1.getY() < p2.getY()) {
				// The second point is directly above the first one.
				// The turning angle depends on the cycle direction.
				if (turnRightState[1] == UP_LEFT) {
				    // Straight up ends UP_LEFT at PI/2 and starts UP_RIGHT at 0; under a DOWN
				    // phase neither branch matches and index 0 keeps its entry value.
				    turnRightState[0] = Math.PI/2.0;
				}
				else if (turnRightState[1] == UP_RIGHT) {
				    turnRightState[0] = 0.0;
				}
				else if (Double.isNaN(turnRightState[1])) {
				    // First point of the polygon
				    turnRightState[0] = 0.0;
				    turnRightState[1] = UP_RIGHT;
				}
			    }
			    else if (p1.getY() > p2.getY()) {
				// The second point is directly below the first one.
				// The turning angle depends on the cycle direction.
				if (turnRightState[1] == DOWN_RIGHT) {
				    // Straight down ends DOWN_RIGHT at PI/2 and starts DOWN_LEFT at 0; under an UP
				    // phase index 0 is left unchanged.
				    turnRightState[0] = Math.PI/2.0;
				}
				else if (turnRightState[1] == DOWN_LEFT) {
				    turnRightState[0] = 0.0;
				}
			    }
			    else {
				// The second point lies in the same location as the first one.
				turnRightState[1] = UP_RIGHT;
				// A coincident point counts as UP_RIGHT with angle 0, so in that phase it is taken
				// ahead of any candidate with a larger angle.
				turnRightState[0] = 0.0;
			    }
			}
		}
		
		/**
		 * Maps a phase code to a readable label for logging; NaN gives NaN and any other value
		 * Unknown.
		 */
		public static
		String
		getDirection(double turnRightDirection) {
			String s = null;
			if (turnRightDirection == UP_RIGHT) {
				s = "up right";
			}
			else if (turnRightDirection == UP_LEFT) {
				s = "up left";
			}
			else if (turnRightDirection == DOWN_LEFT) {
				s = "down left";
			}
			else if (turnRightDirection == DOWN_RIGHT) {
				s = "down right";
			}
			else if (Double.isNaN(turnRightDirection)) {
				s = "NaN";
			}
			else
				s = "Unknown";
			return s;
		}
		
		/**
		 * Numerical check of edgeIntersection symmetry: for scales 10^0 through 10^15, 100000
		 * random pairs of segments through the origin are intersected in both orders, and the mean
		 * and maximum distance between the two results go to the edges1 stream as i, mean and max
		 * separated by tabs.
		 */
		@edu.umd.cs.findbugs.annotations.SuppressWarnings
		public
		static
		void
		main(String[] args) {
			PrintStreamPool poolloi = new PrintStreamPool("C:\\foo");
			PrintStream edges1 = poolloi.getOutput("edges1");
			PrintStream edges2 = poolloi.getOutput("edges2");
			
			double l1 = Math.PI;
			double l2 = Math.E;
			
			Random r = new Random();
			
			Point file1end = new Point(0,0);
			Point file2end = new Point(0,0);
			
			int MAX_ITER = 100000;
			Average avg = new Average();
			MaximumCalculator max = new MaximumCalculator();
			// i is a double counting 0 through 15 inclusive, giving 16 rows; the accumulators are
			// reset for each row.
			for (double i = 0.0; i <= 15.0; i++) {
				avg.reset();
				max.reset();
				for (int iter = 0; iter < MAX_ITER; iter++) {
					// Angles in [0, PI) cover every line direction once, since getEdge's segments
					// for r and r+PI lie on the same line.
					double radian1 = r.nextDouble() * Math.PI;
					double radian2 = r.nextDouble() * Math.PI;
					
					Edge e1 = getEdge(radian1); 
					Edge e2 = getEdge(radian2);
					
					e1 = scaleMe(e1, i);
					e2 = scaleMe(e2, i);
					
					// Both segments pass through the origin, so dist records how far the two call
					// orders land from each other for one shared crossing.
					Point p1 = e1.edgeIntersection(e2);
					Point p2 = e2.edgeIntersection(e1);
					
					double dist = p1.distance(p2);
					avg.update(dist);
					max.update(dist);
				}
				edges1.println(i + "\t" + avg.getAverage() + "\t" + max.getValue());
			}
		}

	/**
	 * Segment of length 2 through the origin from (sin r, cos r) to its opposite point; r=0 gives
	 * (0,1) to about (0,-1), and r=PI/2 gives (1,0) to about (-1,0).
	 */
	public static
	Edge 
	getEdge(double radians) {
		double x1 = Math.sin(radians);
		double y1 = Math.cos(radians);
		double x2 = Math.sin(radians + Math.PI);
		double y2 = Math.cos(radians + Math.PI);
		
		return new Edge(new Point(x1,y1), new Point(x2, y2));
	}
	
	/**
	 * Scales both endpoints about the origin by 10^i; i=3 multiplies every coordinate by 1000.
	 */
	public static
	Edge scaleMe(Edge e, double i) {
		Point begin = e.getBegin();
		Point end = e.getEnd();
		
		Edge e2 = new Edge(scaleMe(begin, i), scaleMe(end, i));
		
		return e2;
	}
	
	public static 
	Point scaleMe(Point p, double i) {
		// Only x and y are passed to the new Point.
		return new Point(p.getX() * Math.pow(10,i), p.getY() * Math.pow(10,i));
	}
}
