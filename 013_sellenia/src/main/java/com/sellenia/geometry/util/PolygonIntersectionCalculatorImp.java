/*
 * Intersects a fixed base polygon with a series of convex polygons. init stores the base polygon,
 * resets and primes the inherited edgeIntersectionCache, and triangulates the base polygon once.
 * calculateIntersection clips every triangle against the convex polygon, drops edges shared by
 * neighbouring pieces, and rebuilds the outlines by walking point IDs from edge to edge. The
 * rebuild matches points by ColoredPoint ID, so both polygons should pass through makeIdentifiable
 * with the same identityPointFactory, and init must run before any query. main reads a
 * tab-separated point file and writes inputs and results to a PrintStreamPool.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.ModifiablePolygon;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;
import com.sellenia.util.text.PrintStreamPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * This class is for calculating the intersection of a convex polygon and
 * a concave polygon given in init().
 *
 * The concave polygon is triangulated once in init() and each triangle is
 * intersected with the convex polygon given to calculateIntersection().
 */
public class PolygonIntersectionCalculatorImp extends ConvexPolygonIntersectionCalculatorImp implements PolygonIntersectionCalculator {
	private static Logger logger = Logger.getLogger("com.sellenia.util.polygon");
	/**
	 * Stays null unless the system property poly-debug is set to a non-empty value; when it is
	 * null, init skips all debug output.
	 */
	private static PrintStreamPool debugPool;
	/**
	 * Counts queries since the last init that reach the triangle loop; the early return for a
	 * fully inside polygon is not counted.
	 */
	private int queryCount = 0;
	private Polygon basePolygon = null;
	private Triangulation triangulation;
	
	static {
		String debugDir = System.getProperty("poly-debug", "");
		if (!"".equals(debugDir)) {
			debugPool = new PrintStreamPool(debugDir);
		}
	}
    

	/**
	 * Initialize. Does preparations.
	 */
	@Override
	public void init(Polygon polygon) {
        // The cache is reset before the new base polygon's points are registered, so data from a
        // previous base polygon is not mixed in.
        edgeIntersectionCache.reset();
        edgeIntersectionCache.updateExternalPoints(polygon);
        basePolygon = polygon;
	    TriangulatorImp triangulator = new TriangulatorImp();
	    // The triangulation is computed only here and reused by every calculateIntersection call;
	    // a different base polygon needs a new init.
	    triangulation = triangulator.getTriangulation(polygon);
	    // A complex polygon only produces a warning: it has already been triangulated, and the
	    // calculator stays usable.
	    if (polygon.isComplex()) {
	    	logger.warn("PolygonIntersectionCalculator does not support complex polygons.");
        }
	    if (debugPool != null) {
	    	PrintStream out = debugPool.getOutput("polygonIntersection-triangulation");
	        triangulation.printTriangles(out);
	        out = debugPool.getOutput("concave-vertices");
	        TreeSet<Point> pp = polygon.getConcaveVertices();
	        Iterator<Point> iter = pp.iterator();
	        while (iter.hasNext()) {
	        	Point p = iter.next();
	        	p.printXY(out);
	        }
	    }
        queryCount = 0;
    }
    
	/**
	 * @param polygon Polygon that must be made of identity points by correct, single factory
	 */
	@Override
	public void init(Polygon polygon, IdentityPointFactory identityPointFactory) {
		// The factory is stored before init, so later makeIdentifiable calls number query points
		// with the same factory that numbered the base polygon's points.
		this.identityPointFactory = identityPointFactory;
		init(polygon);
	}
	
	@Override
	public Polygon getBasePolygon() {
		return basePolygon;
	}
	
	public static void printPolygon(PrintStream s, Polygon p) {
		Iterator<Point> iter = p.getPoints().iterator();
		while (iter.hasNext()) {
			com.sellenia.geometry.Point point = iter.next();
			s.println(point.getX() + " " + point.getY());
		}
	}
		
	/**
	 * Tests if the given convex polygon is inside the base polygon
	 * @param convexPolygon
	 * @return true if convex polygon is inside of the base polygon
	 */
	public boolean isInside(Polygon convexPolygon) {            
		// Returns false for a null argument or before init has run. Every convex edge is tested
		// against every base edge, so the cost is the product of their edge counts.
		if (convexPolygon == null || basePolygon == null) return false;
        
		// Test if any edges intersection
	    Iterator<Edge> convexEdgeIterator = convexPolygon.getEdges().iterator();
		while (convexEdgeIterator.hasNext()) {
		    Edge edge1 = convexEdgeIterator.next();
		    Iterator<Edge> baseEdgeIterator = basePolygon.getEdges().iterator();
		    while (baseEdgeIterator.hasNext()) {
		    	Edge edge2 = baseEdgeIterator.next();
		    	// Any edge crossing found by lineIntersection rules out full containment at once.
		    	if (edge1.lineIntersection(edge2) != null) {
		    		// There is intersection
		    		return false;
		    	}
		    }
		}
        
		// No intersections, test if one point of convexPolygon is inside
		// the base polygon
		Iterator<com.sellenia.geometry.Point> pointIter = convexPolygon.getPoints().iterator();
		// With no crossings, the convex polygon lies wholly inside or wholly outside the base
		// polygon, so testing a single vertex decides the case.
		com.sellenia.geometry.Point p = null;
		if(pointIter.hasNext())
			p = pointIter.next();		
		if (!basePolygon.includes(p)) return false;
        
		// Convex polygon is inside base polygon
		return true;
	}

    // Returns a identity preserving polygon, which is made of new identity points
    @Override
    public Polygon makeIdentifiable(Polygon p) {
        ModifiablePolygon poly = new ModifiablePolygon();
		// A complete polygon repeats its first point at the end; a closed square stored as 5
		// points yields 4 new ColoredPoints, and complete() closes the ring again.
		int numberOfDifferentPoints = (p.isComplete()) ? p.size() - 1 : p.size();
		List<com.sellenia.geometry.Point> inputPoints = p.getPoints();
		for (int i = 0; i < numberOfDifferentPoints; ++i) {
			com.sellenia.geometry.Point point = inputPoints.get(i);
			// Every point gets a fresh ID from identityPointFactory, even when another polygon has
			// a point at the same position.
			poly.addPoint(identityPointFactory.createColoredPoint(point));
        }
        poly.complete();
        return poly.getPolygon();
    }
    
	/**
	 * Finds the intersection of the concave polygon given in init()
	 * and given convex polygon.
	 * @param convexPolygon Convex polygon to be tested
	 * @return polygons inside convexPolygon and the concave polygon, an empty
	 * list if there is no intersection.
	 */
	@Override
	public List<Polygon> calculateIntersection(Polygon convexPolygon) {
        LinkedList<Polygon> intersection = new LinkedList<Polygon>();
        // The query polygon's points are registered in the cache before any clipping.
        edgeIntersectionCache.updateExternalPoints(convexPolygon);
                
		// If the convex polygon lies fully inside, a copy of it is the whole answer, and the
		// triangles are never visited.
		if (isInside(convexPolygon)) {
			Polygon p = new Polygon(convexPolygon);
			intersection.add(p);
			return intersection;
        }
                       
        Iterator<Polygon> triangleIterator = triangulation.getTriangleIterator();
        int count = 0;
        while (triangleIterator.hasNext()) {
            count++;
            Polygon nextTriangle = triangleIterator.next();
            // Each triangle is clipped with the inherited convex-convex routine; null or empty
            // pieces are skipped.
            Polygon localTriangleIntersection = calculateIntersectionOfConvexPolygons(nextTriangle, convexPolygon);
			if (localTriangleIntersection != null && localTriangleIntersection.size() != 0)
				intersection.add(localTriangleIntersection);
		}        
        // Pieces from adjacent triangles share their diagonal edges. Removing both copies leaves
        // only edges on the outer outline of the result.
        List<Edge> uniqueEdges = removeDuplicateEdges(intersection);
        List<Polygon> polygonList = createPolygons(uniqueEdges);
        
        queryCount++;
        // createPolygons returns null when there are too few edges; turning that into an empty
        // list means callers always receive a list.
        if (polygonList == null) {
        	return new LinkedList<Polygon>();
        }
		return polygonList;
	}
    
    private static void printEdges(PrintStream s, Iterator<Edge> iter) {
        while (iter.hasNext()) {
            Edge e = iter.next();
            IdentityPoint begin = (IdentityPoint)e.getBegin();
            IdentityPoint end = (IdentityPoint)e.getEnd();
            s.println("#" + e);
            s.println(begin.getX() + "\t-" + begin.getY() + "\t" + begin.getID());
            s.println(end.getX() + "\t-" + end.getY() + "\t" + end.getID());
            s.println("");
    	}
    }
    
    /**
     * Fewer than three edges cannot close a loop. Each uncoloured pivot starts a walk, and the
     * walk colours every pivot it passes, so each loop is emitted once. The HashMap's iteration
     * order decides which point a polygon starts from.
     */
    public List<Polygon> createPolygons(List<Edge> uniqueEdges) {
        if (uniqueEdges.size() <= 2) return null; // cannot create a polygon from this
        
        LinkedList<Polygon> polyList = new LinkedList<Polygon>();
        HashMap<Integer, IdEdgePivot> edgePivots = getIdBasedEdgePivots(uniqueEdges);
        Iterator<Map.Entry<Integer, IdEdgePivot>> entryIter = edgePivots.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry<Integer, IdEdgePivot> entry = entryIter.next();
            Integer firstPoint = entry.getKey();
            IdEdgePivot ep = entry.getValue();
            if (ep.isColored()) continue;
            Polygon nextPolygon = getNextPolygon(firstPoint, edgePivots);
            if (nextPolygon != null) {
                polyList.add(nextPolygon);
            }
        }
        return polyList;
    }
    
    /**
     * Follows neighbours from pointID, adding each point and colouring its pivot. The walk moves
     * to n1 if that pivot is uncoloured, otherwise to n2. It closes by appending firstPoint when
     * it reaches a coloured pivot again or when both neighbours are coloured. Example: with edges
     * 1-2, 2-3 and 3-1, starting at 1 yields 1, 2, 3, 1. The method returns null if the start ID
     * has no pivot or any pivot on the way has fewer than two edges, as on an open chain.
     */
    public Polygon getNextPolygon(Integer pointID, HashMap<Integer, IdEdgePivot> edgePivots) {
        ModifiablePolygon polygon = new ModifiablePolygon();
        IdEdgePivot ep = edgePivots.get(pointID);
        if (ep == null) return null;
        boolean isPolygonReady = false;
        ColoredPoint firstPoint = null;
        ColoredPoint point = ep.point;
        while (!isPolygonReady) {
            if (ep.edge1 == null || ep.edge2 == null) return null;
            if (firstPoint == null) {
                firstPoint = ep.point;
            }
            else if (ep.isColored()) {
                polygon.addPoint(firstPoint);
                return polygon.getPolygon();
            }
          
            polygon.addPoint(point);
            ep.color();
            // get next edge point
            if (point.getID() != ep.n1.getID() && !edgePivots.get(ep.n1.getID()).isColored()) {
                point = ep.n1;
            }
            else if(point.getID() != ep.n2.getID() && !edgePivots.get(ep.n2.getID()).isColored()) {
                point = ep.n2;
            }
            else if (edgePivots.get(ep.n2.getID()).isColored() && edgePivots.get(ep.n1.getID()).isColored()) {
            	
                polygon.addPoint(firstPoint);
                return polygon.getPolygon();
            }
            ep = edgePivots.get(point.getID());
        }
        return polygon.getPolygon();
    }
    
	public String pointToString(Point p) {
		return "(" + (int) p.getX() + "," + (int)p.getY() + ")";
	}

	public String identityPointToString(IdentityPoint p) {
		return "" + p.getID();
	}

    /**
     * Builds a key "minID maxID" for each edge, so both orientations of an edge share one key. A
     * key seen two or more times is dropped entirely. Example: triangles 1-2-3 and 1-3-4 share
     * 1-3, which leaves 1-2, 2-3, 3-4 and 4-1.
     */
    public List<Edge> removeDuplicateEdges(List<Polygon> polyList) {
        // With one polygon there are no duplicates, so only the edges which are actually points
        // are dropped.
        if (polyList.size() == 1) {
            // No duplicates, since the created triangles cannot have duplicates
            LinkedList<Edge> singleEdges = new LinkedList<Edge>();
            // Even with a single polygon, degenerate edges with endpoints within 1e-6 are removed,
            // because the walk cannot use them.
            for (Edge e : polyList.iterator().next().getIdentityEdges()) {
                if (!e.getBegin().isAlmostSame(e.getEnd(), 1e-06)) {
                    singleEdges.add(e);
                }
            }
            return singleEdges;
        }
	    Iterator<Polygon> iter = polyList.iterator();
	    HashMap<String, Edge> allEdges = new HashMap<String, Edge>();
        LinkedList<String> toBeRemoved = new LinkedList<String>(); 
	    
		while (iter.hasNext()) {
			Polygon p1 = iter.next();                                                

			List<Edge> edgeList = p1.getIdentityEdges();
				
			Iterator<Edge> edgeIter = edgeList.iterator();
			while (edgeIter.hasNext()) {
				Edge e = edgeIter.next();
               
				// The casts require every endpoint of the identity edges to be an IdentityPoint.
				IdentityPoint begin = (IdentityPoint)e.getBegin();
				IdentityPoint end = (IdentityPoint)e.getEnd();
               
				// Forget the edges which are actually points
				if (e.getBegin().isAlmostSame(e.getEnd(), 1e-06)) continue;
				
				
				String s = "";
				if (begin.getID() <= end.getID()) {
					s += identityPointToString(begin) + " " +  identityPointToString(end);
				}
				else {
					s += identityPointToString(end) + " " + identityPointToString(begin);
				}																																										
                                            
				// check if edge has an opposite edge
				Edge e2 = allEdges.get(s);
				if (e2 != null) {
                    // there is same edge with different orientation, forget both
                    toBeRemoved.add(s);
                    continue;
				}
                else {
                	allEdges.put(s, e);
                }
			}
		}
        // remove duplicates from edge-hash
        Iterator<String> sIter = toBeRemoved.iterator();
        while(sIter.hasNext()) {
            String s = sIter.next();
            allEdges.remove(s); // safe since no concurrent usage
        }
            
        // convert hash to list
        LinkedList<Edge> uniqueEdges = new LinkedList<Edge>();
        Iterator<Edge> edgeIter = allEdges.values().iterator();
        while (edgeIter.hasNext()) {
            Edge e = edgeIter.next();
            if (!e.getBegin().isAlmostSame(e.getEnd(), 1e-06)) {
                uniqueEdges.add(e);
            }
        }
        return uniqueEdges;
    }
  
    public static void printEdges(Iterator<Edge> iter) {
        while (iter.hasNext()) {
            System.err.println("\t" + iter.next());
        }
    }
    
    /**
     * Per-point record of up to two incident edges and the distinct neighbours at their other
     * ends. A third edge is refused by addEdge, so where an outline touches itself only the first
     * two edges are kept. isColored marks pivots already visited by getNextPolygon.
     */
    static class IdEdgePivot {
        ColoredPoint point;
        ColoredPoint n1 = null;
        ColoredPoint n2 = null;
        Edge edge1 = null;
        Edge edge2 = null;
        boolean isColored = false;
        
        public IdEdgePivot(ColoredPoint point) {
            this.point = point;
        }

        public void addPoint(ColoredPoint p) {
            // A neighbour at the same position or with the same ID is not recorded, so a
            // degenerate edge fills an edge slot without adding a neighbour.
            if (point.isSame(p) || p.getID() == point.getID()) return;
            if (n1 == null) { 
                n1 = p;
            }
            else if (n2 == null) {
                n2 = p;
            }
        }
        
        public boolean addEdge(Edge e) {
			if (edge1 == null) {
                edge1 = e;
                // The endpoint that does not carry this pivot's ID is recorded as the neighbour.
                if (point.getID() == ((ColoredPoint)e.getBegin()).getID()) {
                    addPoint((ColoredPoint)e.getEnd());
                }
                else {
                    addPoint((ColoredPoint)e.getBegin());
                }
                return true;
            }
            else if (edge2 == null) {
                edge2 = e;
                if (point.getID() == ((ColoredPoint)e.getBegin()).getID()) {
                    addPoint((ColoredPoint)e.getEnd());
                }
                else{
                    addPoint((ColoredPoint)e.getBegin());
                }
                return true;
            }
            return false;
        }
        
        public boolean isColored() {
            return isColored;
        }
                
        public void color() {
           isColored = true;
        }
        
        @Override
        public String toString() {
            return point + " " + edge1 + " " + edge2;
        }
    }
    
    /**
     * Unlike makeIdentifiable, this takes no ID from identityPointFactory.
     */
    public ColoredPoint createColoredPoint(Point p) {
        return new ColoredPoint(p.getX(), p.getY(), false);
    }
    
    /**
     * Registers each edge at the pivots of both endpoints, keyed by ID; addEdge results are
     * ignored, so surplus edges are silently dropped.
     */
    public HashMap<Integer, IdEdgePivot> getIdBasedEdgePivots(List<Edge> uniqueEdges) {
        HashMap<Integer, IdEdgePivot> set = new HashMap<Integer, IdEdgePivot>();
        
        Iterator<Edge> iter = uniqueEdges.iterator();
        while(iter.hasNext()) {
			Edge edge = iter.next();
            ColoredPoint begin = (ColoredPoint)edge.getBegin();
            ColoredPoint end = (ColoredPoint)edge.getEnd();

            IdEdgePivot beginPivot = set.get(begin.getID());
            IdEdgePivot endPivot = set.get(end.getID());
            if (beginPivot == null) {
                IdEdgePivot ep = new IdEdgePivot(begin);
                if (!ep.addEdge(edge)) {
                }
                set.put(begin.getID(), ep);
            }
            else {
				if (!beginPivot.addEdge(edge)) {
				}
            }
            if (endPivot == null) {
                IdEdgePivot ep = new IdEdgePivot(end);
                if (!ep.addEdge(edge)) {
				}
                set.put(end.getID(), ep);
			}
			else {
				if (!endPivot.addEdge(edge)) {
				}
			}
        }
        return set;
    }

	/**
	 * args[0] names the output pool and args[1] the input file. Each line holds tab-separated x, y
	 * and z: z = 0 adds a point to the base polygon, z = 1 adds one to the current convex polygon,
	 * and a line with no tokens starts a new convex polygon only if the current one is non-empty.
	 */
	public static void main(String args[]) throws Exception {

		PrintStreamPool pool = new PrintStreamPool(args[0]);
		
		File inputFile = new File(args[1]);
		List<Point> nonConvex = new ArrayList<Point>(); //data
		List<List<Point>> convexList = new ArrayList<List<Point>>(); // data
		List<Point> convex = new ArrayList<Point>(); // data
		convexList.add(convex);
        // read input polygon and convexes
        BufferedReader reader = new BufferedReader(new FileReader(inputFile));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			StringTokenizer tokenizer = new StringTokenizer(line, "\t");
			
			if (tokenizer.hasMoreTokens()) {
				String xStr = tokenizer.nextToken();
				// A line with fewer than three tokens makes nextToken throw, ending the run.
				String yStr = tokenizer.nextToken();
				String zStr = tokenizer.nextToken();
                double x = Double.parseDouble(xStr);
                double y = Double.parseDouble(yStr);
                double z = Double.parseDouble(zStr);
                // read contains both the complex polygon and convex polygons
                // if z == 0 -> non convex polygon
                // if z == 1 -> a convex polygon
                Point point = new Point(x, y);
                if (z == 0) {
                	nonConvex.add(point);
                }
                else if (z == 1) {
                	convex.add(point);
                }
                // other values of z are left out
            }
            else{
                if (!convex.isEmpty()) {
                    // add new convex polygon to list
                	convex = new ArrayList<Point>();
                    convexList.add(convex);
                }
            }
        }
        Polygon p = new Polygon(nonConvex);
        PolygonIntersectionCalculatorImp polygonIntersectionCalculator = new PolygonIntersectionCalculatorImp();
        // The base polygon is made identifiable before init. The later query uses the same
        // calculator, so its points draw IDs from the same factory.
        polygonIntersectionCalculator.init(polygonIntersectionCalculator.makeIdentifiable(p));
        PrintStream out = pool.getOutput("polygon-intersection-area");
        PrintStream polyOut = pool.getOutput("polygon-intersection-poly");
        PrintStream resultOut = pool.getOutput("polygon-intersection-result");
        p.print(out, 0);
        int inputPolyCounter = 0;
        
        Iterator<List<Point>> j = convexList.iterator();
        while (j.hasNext()) {
        	List<Point> points = j.next();
        	if (points.isEmpty()) continue;
        	// Only the non-empty convex polygon at index 20 is processed; the counter steps past
        	// the others, and empty lists do not advance it.
        	if (inputPolyCounter == 20) {
        		Polygon p2 = new Polygon(points);
        		// The third print argument tags the output, giving 1 + 20/10 = 3.0 for the input
        		// polygon.
        		p2.print(polyOut, 1 + (inputPolyCounter / 10.0));
                polyOut.println();
				// Polygons with two or fewer points are printed but never intersected.
				if (p2.size() > 2) {
                            
                    List<Polygon> dominanceRegionInsideCoverageArea = polygonIntersectionCalculator.calculateIntersection(polygonIntersectionCalculator.makeIdentifiable(p2));
					Iterator<com.sellenia.geometry.Polygon> iter = dominanceRegionInsideCoverageArea.iterator();
					int resultCounter = 0;
					while (iter.hasNext()) {
						Polygon polygon = iter.next();
                		// Result pieces are tagged 10.0, 10.1, 10.2 and so on, in list order.
                		polygon.print(resultOut, 10.0 + (resultCounter / 10.0));
                    	resultOut.println();                            
                    	resultCounter++;
                	}
            	}                
        	}
        	inputPolyCounter++;
        }        

        pool.closeAll();             
    }
}
