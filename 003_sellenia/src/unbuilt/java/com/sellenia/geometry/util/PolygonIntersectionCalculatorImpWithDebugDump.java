/*
 * Intersects a convex query polygon with an arbitrary base polygon. init triangulates the base
 * polygon once. Each calculateIntersection call clips the query against every triangle with the
 * inherited convex-convex routine, drops the edges that two or more clipped pieces share by keying
 * them on endpoint IDs, and walks the remaining edges back into closed outlines. init must run
 * before calculateIntersection, and query vertices get their IDs from the identity point factory
 * that init(Polygon, IdentityPointFactory) stores. The queryCount field, shared by both calls,
 * names the per-query dump streams and switches some steps to debug variants for particular
 * queries. Intermediate geometry goes to named streams from a static pool shared by all instances,
 * and progress messages go to standard error.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PolygonIntersectionCalculatorImpWithDebugDump
extends ConvexPolygonIntersectionCalculatorImpWithDebugDump
implements PolygonIntersectionCalculator {
    /**
     * Counts queries that reached the end of calculateIntersection since the last init. The early
     * returns for a fully inside query or for too few edges leave it unchanged. Its value is the
     * suffix of the per-query dump names, and the values 0, 1 and 5 switch particular steps to
     * their debug variants.
     */
    private int queryCount = 0;
    private Polygon basePolygon = null;
    /**
     * Static, so every instance writes into the same set of named outputs, each requested by a
     * name such as opoly, triangle or ipoly0.
     */
    public static PrintStreamPool pool = new PrintStreamPool("C:\\foo");
    /**
     * Maps a point ID to the first triangle vertex seen with that ID. Later vertices with the same
     * ID do not replace it, and init adds to it without clearing it.
     */
    private HashMap<Integer,IdentityPoint> pointCache = new HashMap();
    Triangulation triangulation;
    
    /**
     * Clears the inherited edge-intersection cache, gives it the base polygon's points and prints
     * them, triangulates the polygon, and dumps both the outline and the triangles.
     * calculateIntersection depends on the triangulation and base polygon stored here, and later
     * adds each query's points to the same cache.
     */
    public void init(Polygon pol) {
        this.edgeIntersectionCache.reset();
        this.edgeIntersectionCache.updateExternalPoints(pol);
        this.edgeIntersectionCache.dumpPoints(System.err);
        
        this.basePolygon = pol;
        TriangulatorImp triangulator = new TriangulatorImp();

        // The local and the field hold the same triangulation; calculateIntersection iterates the
        // field.
        Triangulation triangulation = triangulator.getTriangulation(pol);
        this.triangulation = triangulation;
        
        PrintStream polyStream = pool.getOutput("opoly");
        Iterator it2 = pol.getPoints().iterator();
        while (it2.hasNext()) {
            Point p = (Point)it2.next();
            // Writes x, a tab, then a minus sign joined to the text of y, one vertex per line;
            // most dumps in this class use the same layout.
            polyStream.println(""+p.getX()+"\t-"+p.getY());
        } 
        
        
        // queryCount restarts at 0 here, so the first query after each init gets the 0-suffixed
        // dumps and the first-query debug handling.
        this.queryCount = 0;
        PrintStream triangleStream = pool.getOutput("triangle");
        Iterator it = triangulation.getTriangleIterator();
        while (it.hasNext()) {
            Polygon p = (Polygon)it.next();
            Iterator it2wtf = p.getPoints().iterator();
            while (it2wtf.hasNext()) {
                // Triangle vertices are cast to IdentityPoint, so the triangulator must produce
                // identity points or this loop throws ClassCastException.
                IdentityPoint pp = (IdentityPoint)it2wtf.next();
                if (this.pointCache.get(pp.getID()) == null) {
                    this.pointCache.put(pp.getID(), pp);
                }
                triangleStream.println(""+pp.getX()+"\t-"+pp.getY()+"\t"+pp.getID());
            } 
            // A blank line separates consecutive triangles in the dump.
            triangleStream.println();
        }
        triangleStream.close();
    }

    /**
     * The factory is stored before init runs. makeIdentifiable uses it on every later query, and
     * calling init(Polygon) alone keeps whatever factory was stored before.
     */
    public void init(Polygon pol, IdentityPointFactory pf) {
        this.identityPointFactory = pf;
        this.init(pol);
    }
    
    public Polygon getBasePolygon() {
        return this.basePolygon;
    }
    
    /**
     * Writes one vertex per line as x, a space and y, without the minus sign that the other dumps
     * put before y.
     */
    public static void printPolygon(PrintStream s, Polygon p) {
        Iterator p2 = p.getPoints().iterator();
        while (p2.hasNext()) {
            Point p3 = (Point)p2.next();
            s.println(""+p3.getX()+" "+p3.getY());
        }
    }
    
    /**
     * Returns true only when both polygons are non-null, no edge of convexPol gives a non-null
     * lineIntersection with any base edge, and the first vertex of convexPol is included in the
     * base polygon. Every edge pair is tested, so the cost grows with the product of the two edge
     * counts.
     */
    public boolean isInside(Polygon convexPol) {
        if (convexPol != null && this.basePolygon != null) {
            Iterator i1 = convexPol.getEdges().iterator();
            while (i1.hasNext()) {
                Edge e1 = (Edge)i1.next();
                Iterator i2 = this.basePolygon.getEdges().iterator();
                while (i2.hasNext()) {
                    Edge e2 = (Edge)i2.next();
                    if (e1.lineIntersection(e2) == null) continue;
                    return false;
                }
            }
            Iterator i3 = convexPol.getPoints().iterator();
            Point p = null;
            if (i3.hasNext()) {
                p = (Point)i3.next();
            }
            // One vertex suffices because no boundary crossing was found above, so all of
            // convexPol lies on the same side of the base outline as this vertex.
            if (!this.basePolygon.includes(p)) {
                return false;
            }
            return true;
        }
        return false;
    }

    
    
    /**
     * Copies each vertex through the factory's createColoredPoint, then appends the first copy
     * again. The result is closed explicitly, and its last vertex is the same object, with the
     * same ID, as its first. For input A, B, C the output is A', B', C', A'. The input polygon is
     * left as it was.
     */
    private Polygon makeIdentifiable(Polygon pol) {
        Iterator it = pol.getPoints().iterator();
        ColoredPoint firstPoint = null;
        Polygon poly = new Polygon();
        while (it.hasNext()) {
            Point p = (Point)it.next();
            if (firstPoint == null) {
                firstPoint = this.identityPointFactory.createColoredPoint(p);
                poly.addPoint(firstPoint);
            }
            else {
                poly.addPoint(this.identityPointFactory.createColoredPoint(p));
            }
        }
        poly.addPoint(firstPoint);
        return poly;
    }
    
    /**
     * Returns the parts of the base polygon covered by convex, each as a closed outline. A query
     * wholly inside the base polygon returns a one-element list holding a copy of the identified
     * query. If fewer than three outline edges remain after merging, it returns an empty list.
     * Only a query that reaches the end increments queryCount.
     */
    public List<Polygon> calculateIntersection(Polygon convex) {
        Polygon convexPolygon = this.makeIdentifiable(convex);
        // Registers the query's identified vertices with the same cache that init filled with the
        // base polygon's points.
        this.edgeIntersectionCache.updateExternalPoints(convexPolygon);

        PrintStream polyStream = pool.getOutput("ipoly"+this.queryCount);

   
        Iterator it2 = convexPolygon.getPoints().iterator();
        while (it2.hasNext()) {
            IdentityPoint p = (IdentityPoint)it2.next();
            polyStream.println(""+p.getX()+"\t-"+p.getY()+" "+p.getID());
        }
        
        
        LinkedList<Polygon>intersection = new LinkedList<Polygon>();
        
        // No triangle clipping is needed when the whole query lies in the base polygon. The
        // returned copy keeps the repeated closing vertex added by makeIdentifiable.
        if (this.isInside(convexPolygon)) {
            Polygon p = new Polygon(convexPolygon);
            intersection.add(p);
            return intersection;
        }
        
        Iterator<Polygon> triangleIterator = this.triangulation.getTriangleIterator();
        int count = 0;
        // fooCount counts non-empty pieces during the first query only. It names the per-piece
        // dumps and selects the debug clipping routine.
        int fooCount = 0;
        while (triangleIterator.hasNext()) {
            count++;
            Polygon nextTriangle = (Polygon)triangleIterator.next();
            
            Polygon localTriangleIntersection = null;
            // Only in the first query, and only after exactly one non-empty piece has been found,
            // each triangle goes through the debug clipping routine until a second piece raises
            // fooCount to 2. Example: if triangles 1 and 2 are empty, triangle 3 gives the first
            // piece and triangle 5 the second, then triangles 4 and 5 use the debug routine.
            if (this.queryCount == 0 && fooCount == 1)
            {
                localTriangleIntersection = this.debugCalculateIntersectionOfConvexPolygons(nextTriangle, convexPolygon);
            }
            else {
                localTriangleIntersection = this.calculateIntersectionOfConvexPolygons(nextTriangle, convexPolygon);
            }
            // Triangles the query misses give null or an empty polygon and add nothing.
            if (localTriangleIntersection == null ||
                localTriangleIntersection.size() == 0) continue;
            
            if (this.queryCount == 0) {
                // Because fooCount++ sits inside the name, the first piece goes to
                // localTriangleIntersection0 and the printed counter has already advanced.
                PrintStream localTriangle = pool.getOutput("localTriangleIntersection"+(fooCount++)+"");
                Iterator it3 = localTriangleIntersection.getPoints().iterator();
                while (it3.hasNext()) {
                    IdentityPoint p = (IdentityPoint)it3.next();
                    localTriangle.println(""+p.getX()+"\t-"+p.getY()+"\t"+p.getID());
                }
                System.err.println("fooCount = "+fooCount);
                System.err.println("IDCOUNT = "+this.identityPointFactory.getIDCount()+" reset count="+this.identityPointFactory.getResetCount()+" INSTANCEID / INSTANCECOUNT="+this.identityPointFactory.myInstanceID+"/"+IdentityPointFactory.instanceCount);
            }
            
            // Each piece lies within one triangle. Pieces from neighbouring triangles share parts
            // of the triangulation's inner edges, which the duplicate removal below drops.
            intersection.add(localTriangleIntersection);
            
        }
        
        
        // Lists every clipped piece with its IDs, a blank line between pieces, before any edges
        // are merged.
        PrintStream polyListStream = pool.getOutput("lint"+this.queryCount);
        Iterator iter = intersection.iterator();
        while (iter.hasNext()) {
            Polygon p = (Polygon)iter.next();
            Iterator pp = p.getPoints().iterator();
            while (pp.hasNext()) {
                IdentityPoint point = (IdentityPoint)pp.next();
                polyListStream.println(""+point.getX()+"\t-"+point.getY()+"\t"+point.getID());
            }
            polyListStream.println("");
        }
        polyListStream.close();
        
        // The second query (queryCount 1) uses the debug variant, which also writes the baz, bat,
        // cat and supra dumps.
        List<Edge> uniqueEdges;
        if (this.queryCount==1) {
            uniqueEdges = this.debugRemoveDuplicateEdges(intersection);
        }
        else {
            uniqueEdges = this.removeDuplicateEdges(intersection);
        }
        
        polyListStream.close();
        
        PrintStream edgeStream = pool.getOutput("e"+this.queryCount);
        // printEdges casts both endpoints to IdentityPoint, so the merged edges must still carry
        // identity points.
        printEdges(edgeStream, uniqueEdges.iterator());
        
        List<Polygon> polygonList;
        // The sixth query (queryCount 5) uses the debug builder; all other queries use
        // createPolygons.
        if (this.queryCount != 5) {
            polygonList = this.createPolygons(uniqueEdges);
        }
        else {
            polygonList = this.debugCreatePolygons(uniqueEdges);
        }
        // createPolygons gives null for two or fewer edges. The empty list returned here leaves
        // queryCount unchanged, so the next query reuses the same dump names.
        if (polygonList == null) {
            return new LinkedList<Polygon>();
        }

        
        // The final outlines are written without IDs under intersect followed by the query number.
        polyListStream = pool.getOutput("intersect"+this.queryCount);
        iter = polygonList.iterator();
        while (iter.hasNext()) { 
            Polygon p = (Polygon)iter.next();
            Iterator pp = p.getPoints().iterator();
            while (pp.hasNext()) {
                Point point = (Point)pp.next();   
                polyListStream.println(""+point.getX()+"\t-"+point.getY());
            }
            polyListStream.println();
        }
        polyListStream.close();

        this.queryCount++;
        return polygonList;
    }
    
    /**
     * Calls trim for every ordered pair of distinct polygons, compared by reference, so each
     * polygon is snapped to every other one. A later pair can replace points set by an earlier
     * pair. The work grows with the square of the list length times the vertex counts.
     */
    private void trimList(List<Polygon> list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Polygon p1 = (Polygon)it.next();
            Iterator inner = list.iterator();
            while (inner.hasNext()) {
                Polygon p2 = (Polygon)inner.next();
                if (p1 != p2) { 
                    this.trim(p1,p2);
                }
            }
        }
    }
    
    /**
     * Rebuilds p1's vertex list so that each vertex within 1e-06 (by isAlmostSame) of a vertex of
     * p2 is replaced by that p2 vertex. When several p2 vertices qualify, the last one in p2's
     * order wins. Afterwards coincident vertices are the same IdentityPoint with one ID, as the
     * ID-based edge keys require. Every vertex of both polygons is cast to IdentityPoint, and a
     * replacement between differing IDs is reported on standard error.
     */
    private void trim(Polygon p1, Polygon p2) {
        LinkedList<Point> pointList = new LinkedList<Point>();
        Iterator i1 = p1.getPoints().iterator();
        while (i1.hasNext()) {
            Point point1 = (Point)i1.next();
            IdentityPoint replacement = null;
            Iterator i2 = p2.getPoints().iterator();
            while (i2.hasNext()) {
                Point point2 = (Point)i2.next();
                if (point1.isAlmostSame(point2,1e-06)) {
                    if (((IdentityPoint)point1).getID() != ((IdentityPoint)point2).getID()) {
                        System.err.println("Replacement tapahtuu, kun id:t ovat");
                        System.err.println(""+((IdentityPoint)point1).getID()+" ja "+((IdentityPoint)point2).getID());
                        System.err.println("Pointit ovat "+point1+" ja "+point2);
                    }
                    replacement = (IdentityPoint)point2;
                }
            }
            if (replacement == null) {
                pointList.add(point1);
            }
            else {
                pointList.add(replacement);
            }
        }
        p1.setPolygon(pointList);
    }
    
    /**
     * Calls unify for every ordered pair of distinct edges, compared by reference. unify only
     * changes its second argument, so each edge has its endpoints snapped to near-equal endpoints
     * of every other edge. The boolean result is not used.
     */
    private void trim(List<Edge> uniqueEdges) {
        Iterator it = uniqueEdges.iterator();
        while (it.hasNext()) {
            Edge e = (Edge)it.next();
            Iterator inner = uniqueEdges.iterator();
            while (inner.hasNext()) {
                Edge comp = (Edge)inner.next();
                if (e==comp) continue;
                boolean val = this.unify(e,comp);
            }
        }
    }
    
    /**
     * Replaces endpoints of e2 with the endpoints of e1 they nearly equal (isAlmostSame with
     * 1e-06), leaves e1 unchanged, and returns true if any of the four checks matched. The checks
     * are independent, and each later check sees e2 as already changed. Example: e1 from (0,0) to
     * (5,0) and e2 from (5,0.0000001) to (5,5) match only the third check, so e2 becomes e1's end
     * point to (5,5).
     */
    private boolean unify(Edge e1, Edge e2) {
        boolean value = false;
        System.err.println("Ennen unifya");
        System.err.println("\te1="+e1);
        System.err.println("\te2="+e2);
        if (e1.getBegin().isAlmostSame(e2.getBegin(),1e-06)) {
            System.err.println("Option 1");
            e2.set(e1.getBegin(),e2.getEnd());
            value = true;
        } 
        if (e1.getBegin().isAlmostSame(e2.getEnd(),1e-06)) {
            System.err.println("Option 2");
            e2.set(e2.getBegin(),e1.getBegin());
            value = true;
        }
        if (e1.getEnd().isAlmostSame(e2.getBegin(),1e-06)) {
            System.err.println("Option 3");
            e2.set(e1.getEnd(),e2.getEnd());
            value = true;
        }
        if (e1.getEnd().isAlmostSame(e2.getEnd(),1e-06)) {
            System.err.println("Option 4");
            e2.set(e2.getBegin(),e1.getEnd());
            value = true;
        }
        if (value) {
            System.err.println("**************** Unifyn jalkeen");
            System.err.println("\te1="+e1);
            System.err.println("\te2="+e2);
        }
        return value;
    }
    
    /**
     * Writes each edge as a line starting with # and its toString, then begin and end as x,
     * minus-prefixed y and ID, then a blank line. Both endpoints must be IdentityPoints.
     */
    private static void printEdges(PrintStream s, Iterator<Edge> iter) {
        while (iter.hasNext()) {
            Edge e = iter.next();
            IdentityPoint begin = (IdentityPoint)e.getBegin();
            IdentityPoint end = (IdentityPoint)e.getEnd();
            s.println("#"+e);
            s.println(""+begin.getX()+"\t-"+begin.getY()+"\t"+begin.getID());
            s.println(""+end.getX()+"\t-"+end.getY()+"\t"+end.getID());
            s.println("");
        }
    }

    /**
     * Follows the same procedure as createPolygons, but first writes every edge to the bum dump.
     * When the start vertex lies within 0.1 of one fixed coordinate, it walks with
     * debugGetNextPolygon instead of getNextPolygon.
     */
    public List<Polygon> debugCreatePolygons(List<Edge> uniqueEdges) {
        if (uniqueEdges.size() <= 2) {
            return null;
        }
        LinkedList<Polygon> polyList = new LinkedList<Polygon>();
        
        
        PrintStream bum = pool.getOutput("bum");
        
        Iterator bumiter = uniqueEdges.iterator();
        while (bumiter.hasNext()) {
            Edge e = (Edge)bumiter.next();
            bum.println(""+e.getBegin().getX()+"\t-"+e.getBegin().getY());
            bum.println(""+e.getEnd().getX()+"\t-"+e.getEnd().getY());
            bum.println();
        }
        
        

        
        HashMap<Integer,IdEdgePivot> edgePivots = this.getIdBasedEdgePivots(uniqueEdges);
        Iterator<Integer> keyIter = edgePivots.keySet().iterator();
        while (keyIter.hasNext()) {
            Integer firstPoint = (Integer)keyIter.next();
            IdEdgePivot ep = (IdEdgePivot)edgePivots.get(firstPoint);
            if (ep.isColored()) continue;
            System.err.println("******** firstPoint = "+ep.point);
            Polygon nextPolygon;
            if (ep.point.distance(new Point(688.7492209132406,645.0202769814302,0.0)) < 0.1) {
                nextPolygon = this.debugGetNextPolygon(firstPoint,edgePivots);
            }
            else {
                nextPolygon = this.getNextPolygon(firstPoint, edgePivots);
            }
            if (nextPolygon == null) continue;	
            polyList.add(nextPolygon);
        }
        System.err.println("polyList.size()=="+polyList.size());
        return polyList;
    }
    
    /**
     * Rebuilds closed outlines from unordered edges, returning null for fewer than three edges
     * since they cannot close a polygon. Each uncolored vertex, taken in HashMap key order, starts
     * a walk. A walk colors every vertex it adds, so each vertex appears in at most one outline
     * apart from the repeated closing vertex. Walks that return null are dropped, but the vertices
     * they colored stay colored. Outline order and start vertices follow the hash order of the
     * IDs.
     */
    public List<Polygon> createPolygons(List<Edge> uniqueEdges) {
        if (uniqueEdges.size() <= 2) {
            return null;
        }
        LinkedList<Polygon> polyList = new LinkedList<Polygon>();
        
        HashMap<Integer,IdEdgePivot> edgePivots = this.getIdBasedEdgePivots(uniqueEdges);
        Iterator<Integer> keyIter = edgePivots.keySet().iterator();
        while (keyIter.hasNext()) {
            Integer firstPoint = (Integer)keyIter.next();
            IdEdgePivot ep = (IdEdgePivot)edgePivots.get(firstPoint);
            if (ep.isColored()) continue;
            Polygon nextPolygon = this.getNextPolygon(firstPoint, edgePivots);
            if (nextPolygon == null) continue;	
            polyList.add(nextPolygon);
        }
        System.err.println("polyList.size()=="+polyList.size());
        return polyList;
    }
    
    /**
     * Follows the same procedure as createPolygons, but with pivots keyed by Point objects, so
     * vertices match through Point's equals and hashCode instead of through IDs.
     */
    public List<Polygon> createPolygonsOld(List<Edge> uniqueEdges) {
        if (uniqueEdges.size() <= 2) {
            return null;
        }
        LinkedList<Polygon> polyList = new LinkedList<Polygon>();
        
        HashMap edgePivots = this.getEdgePivots(uniqueEdges);
        Iterator keyIter = edgePivots.keySet().iterator();
        while (keyIter.hasNext()) {
            Point firstPoint = (Point)keyIter.next();
            EdgePivot ep = (EdgePivot)edgePivots.get(firstPoint);
            if (ep.isColored()) continue;
            Polygon nextPolygon = this.getNextPolygonOld(firstPoint, edgePivots);
            if (nextPolygon == null) continue;	
            polyList.add(nextPolygon);
        }
        System.err.println("polyList.size()=="+polyList.size());
        return polyList;
    }
    
    /**
     * Performs the same walk as getNextPolygon, tracing each step and the points collected so far
     * on standard error.
     */
    public Polygon debugGetNextPolygon(Integer pointID, HashMap<Integer,IdEdgePivot> edgePivots) {
        Polygon polygon = new Polygon();
        IdEdgePivot ep = (IdEdgePivot)edgePivots.get(pointID);
        if (ep == null) {
            System.err.println("\t Let me tell you ep is NULL");
            return null;
        }
        System.err.println("*** \t point = "+ep.point);
        System.err.println("*** STILL ALIVE AND KICKING 1");
        boolean isPolygonReady = false;
        ColoredPoint firstPoint = null;
        ColoredPoint point = ep.point;
        while (!isPolygonReady) {
            System.err.println("*** STILL ALIVE AND KICKING 2");
            if (ep.edge1 == null || ep.edge2 == null) {
                System.err.println("**** Palautan NULLIN");
                return null;
            }
            System.err.println("*** STILL ALIVE AND KICKING 3");
            if (firstPoint == null) {
                firstPoint = ep.point;
            } else if (ep.isColored()) {
                System.err.println("Sarana "+ep.point+" on VARJATTU");
                polygon.addPoint(firstPoint);
                System.err.println("**** Palauttelen tassa ennen aikojaan koolla "+polygon.size());
                Iterator ii = polygon.getPoints().iterator();
                while (ii.hasNext()) {
                    Point p = (Point)ii.next();
                    System.err.println("\t"+p);
                }
                return polygon;
            }
            polygon.addPoint(point);
            ep.color();
            if (ep.n1 == null) {
                System.err.println("n1 on null");
                return null;
            } else if (ep.n2 == null) {
                System.err.println("n2 on null");
                return null;
            }
            IdEdgePivot ep2 = (IdEdgePivot)edgePivots.get(ep.n2.getID());
            if (point.getID() != ep.n1.getID() &&
                !((IdEdgePivot)edgePivots.get(ep.n1.getID())).isColored()) {
                point = ep.n1;
            } else if (point.getID() != ep.n2.getID() &&
                        !((IdEdgePivot)edgePivots.get(ep.n2.getID())).isColored()) {
                point = ep.n2;
            } else if (((IdEdgePivot)edgePivots.get(ep.n2.getID())).isColored() &&
                        ((IdEdgePivot)edgePivots.get(ep.n1.getID())).isColored()) {
                System.err.println("*** STILL ALIVE AND KICKING EXIT!");
                System.err.println("**** Palauttelen tassa ennen aikojaan koolla "+polygon.size());
                Iterator ii = polygon.getPoints().iterator();
                while (ii.hasNext()) {
                    Point p = (Point)ii.next();
                    System.err.println("\t"+p);
                }

                
                polygon.addPoint(firstPoint);
                return polygon;
            }
            ep = (IdEdgePivot)edgePivots.get(point.getID());
        }
        System.err.println("Polygonissa on tavaraa "+polygon.getPoints().size());
        return polygon;
    }
    
    /**
     * Walks one closed outline starting at pointID by stepping from each vertex to an uncolored
     * neighbour, coloring vertices as it goes. It returns null if pointID has no pivot or if it
     * reaches a vertex with fewer than two edges or fewer than two neighbours.
     */
    public Polygon getNextPolygon(Integer pointID, HashMap<Integer,IdEdgePivot> edgePivots) {
        Polygon polygon = new Polygon();
        IdEdgePivot ep = (IdEdgePivot)edgePivots.get(pointID);
        if (ep == null)
            return null;
        boolean isPolygonReady = false;
        ColoredPoint firstPoint = null;
        ColoredPoint point = ep.point;
        // The loop is left only through a return, since isPolygonReady is never set to true.
        // Example with edges A-B, B-C, C-D, D-A in that order: A's neighbours are B and D, B's are
        // A and C, C's are B and D, and D's are C and A. Starting at A, the walk adds A, B, C and
        // D, finds both of D's neighbours colored, and appends A, giving A, B, C, D, A.
        while (!isPolygonReady) {
            if (ep.edge1 == null || ep.edge2 == null) {
                return null;
            }
            // On the first pass the start vertex is recorded without the colored check, because
            // callers only start walks from uncolored pivots.
            if (firstPoint == null) {
                firstPoint = ep.point;
            } else if (ep.isColored()) {
                polygon.addPoint(firstPoint);
                return polygon;
            }
            polygon.addPoint(point);
            ep.color();
            // n1 or n2 stays null when addPoint rejected an endpoint that matched the pivot by
            // coordinates or by ID, and such a vertex ends the walk with null.
            if (ep.n1 == null) {
                System.err.println("n1 on null");
                return null;
            } else if (ep.n2 == null) {
                System.err.println("n2 on null");
                return null;
            }
            IdEdgePivot ep2 = (IdEdgePivot)edgePivots.get(ep.n2.getID());
            // point has the same ID as ep.point, and addPoint never stores a neighbour with that
            // ID, so the ID tests always hold. The choice therefore rests on coloring: n1 if
            // uncolored, otherwise n2, otherwise close.
            if (point.getID() != ep.n1.getID() &&
                !((IdEdgePivot)edgePivots.get(ep.n1.getID())).isColored()) {
                point = ep.n1;
            } else if (point.getID() != ep.n2.getID() &&
                        !((IdEdgePivot)edgePivots.get(ep.n2.getID())).isColored()) {
                point = ep.n2;
            } else if (((IdEdgePivot)edgePivots.get(ep.n2.getID())).isColored() &&
                        ((IdEdgePivot)edgePivots.get(ep.n1.getID())).isColored()) {
                polygon.addPoint(firstPoint);
                return polygon;
            }
            // Moves to the pivot of the chosen neighbour; each neighbour is an endpoint of some
            // edge, so it has a pivot.
            ep = (IdEdgePivot)edgePivots.get(point.getID());
        }
        return polygon;
    }
    
    /**
     * Point-keyed counterpart of getNextPolygon, used with getEdgePivots. Neighbours are compared
     * with isSame and looked up by Point key, and the start vertex is the given point rather than
     * the pivot's stored point.
     */
    public Polygon getNextPolygonOld(Point point, HashMap<Point,EdgePivot> edgePivots) {
        Polygon polygon = new Polygon();
        EdgePivot ep = (EdgePivot)edgePivots.get(point);
        if (ep == null)
            return null;
        boolean isPolygonReady = false;
        Point firstPoint = null;
        while (!isPolygonReady) {
            if (ep.edge1 == null || ep.edge2 == null) {
                return null;
            }
            if (firstPoint == null) {
                firstPoint = point;
            } else if (ep.isColored()) {
                polygon.addPoint(firstPoint);
                return polygon;
            }
            polygon.addPoint(point);
            ep.color();
            EdgePivot ep2 = (EdgePivot)edgePivots.get(ep.n2);
            if (!point.isSame(ep.n1) &&
                !((EdgePivot)edgePivots.get(ep.n1)).isColored()) {
                point = ep.n1;
            } else if (!point.isSame(ep.n2) &&
                        !((EdgePivot)edgePivots.get(ep.n2)).isColored()) {
                point = ep.n2;
            } else if (((EdgePivot)edgePivots.get(ep.n2)).isColored() &&
                        ((EdgePivot)edgePivots.get(ep.n1)).isColored()) {
                polygon.addPoint(firstPoint);
                return polygon;
            }
            ep = (EdgePivot)edgePivots.get(point);
        }
        return polygon;
    }
    
    /**
     * Truncates each coordinate toward zero with an int cast, so (3.9, -2.7) prints as (3,-2).
     */
    public String pointToString(Point p) {
        return "("+(int)p.getX()+","+(int)p.getY()+")";
    }
    
    /**
     * Gives the ID as decimal text; edge keys in the duplicate-removal methods join two of these
     * with a space.
     */
    public String identityPointToString(IdentityPoint p) {
        return ""+p.getID();
    }
    
    /**
     * Applies the same keep-or-drop rule as removeDuplicateEdges, but orders the two IDs in each
     * key numerically rather than by point comparison, so an edge between IDs 9 and 4 has key 4 9
     * in either direction. It also dumps each polygon to baz streams and each polygon's edges to
     * bat streams. The edges stored before removal go to cat, and edges touching ID 37 are traced
     * on standard error and in supra.
     */
    public List<Edge> debugRemoveDuplicateEdges(List<Polygon> polyList) {
        if (polyList.size() == 1) {
            return ((Polygon)polyList.iterator().next()).getIdentityEdges();
        }
        System.err.println("polyList.size=="+polyList.size());
        
        Iterator iter;
        
        
        int count = 0;
        
        iter = polyList.iterator();
        while (iter.hasNext()) {
            Polygon poly = (Polygon)iter.next();
            PrintStream baz = pool.getOutput("baz"+count++);
            Iterator it = poly.getPoints().iterator();
            while (it.hasNext()) {
                Point p = (Point)it.next();
                baz.println(""+p.getX()+"\t-"+p.getY());
            }
        }
        
        int countt = 0;
        
        iter = polyList.iterator();
        HashMap<String,Edge> allEdges = new HashMap<String,Edge>();
        LinkedList<String> toBeRemoved = new LinkedList<String>();
        while (iter.hasNext()) {
            Polygon p1 = (Polygon)iter.next();
            LinkedList<Edge> edgeList = p1.getIdentityEdges();
            Iterator iter4 = edgeList.iterator();
            while (iter4.hasNext()) {
                Edge e = (Edge)iter4.next();
                
                PrintStream bat = pool.getOutput("bat"+countt);
                bat.println(""+e.getBegin().getX()+"\t-"+e.getBegin().getY());
                bat.println(""+e.getEnd().getX()+"\t-"+e.getEnd().getY());
                bat.println("");
                
            }
            countt++;
            
            Iterator<Edge> edgeIter = edgeList.iterator();
            while (edgeIter.hasNext()) {
                Edge e = edgeIter.next();
                
                IdentityPoint begin = (IdentityPoint)e.getBegin();
                IdentityPoint end = (IdentityPoint)e.getEnd();
                boolean superDebug = false;
                if (begin.getID() == 37 || end.getID()==37) {
                    superDebug = true;
                }
                if (superDebug) {
                    System.err.println("**** EDGE = "+e);
                    System.err.println("beginID="+begin.getID());
                    System.err.println("endID="+end.getID());
                }
                if (e.getBegin().isSame(e.getEnd())) {
                    System.err.println("e.getBegin()==e.getEnd @ removeDuplicates");
                    continue;
                }
                
                PrintStream supra = pool.getOutput("supra");
                
                String s = "";
                if (begin.getID() <= end.getID()) {
                    s += this.identityPointToString(begin)+" "+this.identityPointToString(end);
                }
                else {
                    s += this.identityPointToString(end)+" "+this.identityPointToString(begin);
                }
                if (superDebug) {
                    supra.println("# "+s);
                    supra.println(""+begin.getX()+"\t-"+begin.getY());
                    supra.println(""+end.getX()+"\t-"+end.getY());
                    supra.println();
                }
                Edge e2 = (Edge)allEdges.get(s);
                if (e2 != null) {
                    toBeRemoved.add(s);	
                }
                else {
                    allEdges.put(s,e);
                }
            }
        }
        
        PrintStream bat = pool.getOutput("cat");
        
        for (String s : allEdges.keySet()) {
            Edge e = allEdges.get(s);
            bat.println(""+e.getBegin().getX()+"\t-"+e.getBegin().getY()+"\t"+((IdentityPoint)e.getBegin()).getID());
            bat.println(""+e.getEnd().getX()+"\t-"+e.getEnd().getY()+"\t"+((IdentityPoint)e.getEnd()).getID());
            bat.println("");
        }
        
        
        
        Iterator<String> sIter = toBeRemoved.iterator();
        while (sIter.hasNext()) {
            String s = sIter.next();
            Edge e = (Edge)allEdges.get(s);
            allEdges.remove(s);
        }
        LinkedList<Edge> uniqueEdges = new LinkedList<Edge>();
        for (Edge e : allEdges.values()) {
            if (!e.getBegin().isSame(e.getEnd())) {
                uniqueEdges.add(e);
            }
        }
        return uniqueEdges;
    }
    
    // Edges that occur in more than one polygon are shared inner edges and are dropped,
    // leaving only the outline edges of the union.
    public List<Edge> removeDuplicateEdges(List<Polygon> polyList) {
        // A single polygon shares nothing, so its identity edges are returned as they are, without
        // the zero-length filtering below.
        if (polyList.size() == 1) {
            return ((Polygon)polyList.iterator().next()).getIdentityEdges();
        }
       
        Iterator iter = polyList.iterator();
        HashMap<String,Edge> allEdges = new HashMap<String,Edge>();
        LinkedList<String> toBeRemoved = new LinkedList<String>();
        while (iter.hasNext()) {
            Polygon p1 = (Polygon)iter.next();
            LinkedList<Edge> edgeList = p1.getIdentityEdges();
            Iterator<Edge> edgeIter = edgeList.iterator();
            while (edgeIter.hasNext()) {
                Edge e = edgeIter.next();
                
                IdentityPoint begin = (IdentityPoint)e.getBegin();
                IdentityPoint end = (IdentityPoint)e.getEnd();
                // Zero-length edges, whose ends are the same point, are skipped and never counted.
                if (e.getBegin().isSame(e.getEnd())) {
                    System.err.println("e.getBegin()==e.getEnd @ removeDuplicates");
                    continue;
                }

                
                String s = "";
                // Ordering the two IDs by point comparison gives an edge one key whichever piece
                // lists it and in whichever direction. Keys use IDs, not coordinates, so edges
                // that coincide but whose endpoints have different IDs stay separate.
                if (e.getBegin().compareTo(e.getEnd()) <= 0) {
                    s += this.identityPointToString(begin)+" "+this.identityPointToString(end);
                }
                else {
                    s += this.identityPointToString(end)+" "+this.identityPointToString(begin);
                }
                
                Edge e2 = (Edge)allEdges.get(s);
                // The first occurrence is stored, and later ones only record the key for removal,
                // which then drops the edge entirely. Example: pieces P and Q that both contain
                // the edge between IDs 4 and 9 leave no edge with key 4 9, while their other edges
                // survive.
                if (e2 != null) {
                    toBeRemoved.add(s);	
                }
                else {
                    allEdges.put(s,e);
                }
            }
        }
        
       
        
        
        
        // Removal waits until the scan is done, so a third occurrence still finds the key instead
        // of storing the edge again. A key listed more than once is simply removed again.
        Iterator<String> sIter = toBeRemoved.iterator();
        while (sIter.hasNext()) {
            String s = sIter.next();
            Edge e = (Edge)allEdges.get(s);
            allEdges.remove(s);
        }
        LinkedList<Edge> uniqueEdges = new LinkedList<Edge>();
        // The output order follows HashMap iteration order, not the order of the pieces.
        for (Edge e : allEdges.values()) {
            if (!e.getBegin().isSame(e.getEnd())) {
                uniqueEdges.add(e);
            }
        }
        return uniqueEdges;
    }
    
    /**
     * Orders the endpoints by x, taking the end point when the x values tie. Returns true when the
     * left endpoint lies within 15 of one fixed point and the right endpoint within 15 of another.
     */
    public boolean debugEhto(Edge e) {
        Point p1,p2;
        p1 = p2 = null;
        if (e.getBegin().getX() < e.getEnd().getX()) {
            p1 = e.getBegin();
        }
        else {
            p1 = e.getEnd();
        }
        if (p1 == e.getBegin()) {
            p2 = e.getEnd();
        }
        else {
            p2 = e.getBegin();
        }
        if (p1.distance(new Point(299.0d,1205.0d)) < 15.0d &&
            p2.distance(new Point(619.0d,1180.0d)) < 15.0d) {
            return true;
        }
        return false;
    }
    
    /**
     * True when the point is within 0.1 of a fixed coordinate on each axis separately, which is a
     * square window rather than a distance test.
     */
    public boolean debugEhto(Point p) {
        if (Math.abs(p.getX()-657.47) < 0.1 &&
            Math.abs(1142.52-p.getY()) < 0.1) {
            return true;
        }
        return false;
    }
    
    /**
     * Writes each edge's toString on its own tab-indented line of standard error.
     */
    public static void printEdges(Iterator<Edge> iter) {
        while (iter.hasNext()) {
            System.err.println("\t"+iter.next());
        }
    }
    
    /**
     * Vertex record for the Point-keyed rebuild. It holds the vertex, at most two incident edges,
     * the far endpoints of those edges as neighbours, and a visited flag set by the walk. The
     * constructor casts the vertex to IdentityPoint.
     */
    class EdgePivot {
        IdentityPoint point;
        Point n1 = null;
        Point n2 = null;
        Edge edge1 = null;
        Edge edge2 = null;
        boolean isColored = false;
        
        public EdgePivot(Point point) {
            this.point = (IdentityPoint)point;
        }
        
        public void addPoint(Point p) {
            // An endpoint equal to the pivot is ignored, and any neighbour after n1 and n2 are
            // filled is dropped.
            if (point.isSame(p)) return;
            if (this.n1 == null) {
                this.n1 = p;
            }
            else if (this.n2 == null) {
                this.n2 = p;
            }
        }
        
        /**
         * Keeps at most two edges and records as neighbour whichever endpoint is not the pivot. A
         * third edge is rejected with false and changes nothing.
         */
        public boolean addEdge(Edge e) {
            if (this.edge1 == null) {
                this.edge1 = e;
                if (this.point.isSame(e.getBegin())) {
                    this.addPoint(e.getEnd());
                } else {
                    this.addPoint(e.getBegin());
                }
                return true;
            } else if (this.edge2 == null) {
                this.edge2 = e;
                if (this.point.isSame(e.getBegin())) {
                    this.addPoint(e.getEnd());
                } else {
                    this.addPoint(e.getBegin());
                }
                return true;
            }
            return false;
        }

        public boolean isColored() {
            return this.isColored;
        }
        
        public void color() {
            this.isColored = true;
        }
        
        public String toString() {
            return ""+this.point+" "+this.edge1+" "+this.edge2;
        }
    }
    
    /**
     * ID-based counterpart of EdgePivot, used by getIdBasedEdgePivots and the ID walks, where a
     * neighbour's identity is decided by its ID.
     */
    class IdEdgePivot {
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
            // A neighbour is rejected if it matches the pivot by isSame or by ID, so a degenerate
            // edge leaves the neighbour slot empty.
            if (this.point.isSame(p))
                return;
            if (p.getID() == this.point.getID())
                return;
            
            if (this.n1 == null) {
                this.n1 = p;
            } else if (this.n2 == null) {
                this.n2 = p;
            }
        }
        
        /**
         * The endpoint whose ID differs from the pivot's becomes the neighbour: the end when the
         * begin ID matches, otherwise the begin.
         */
        public boolean addEdge(Edge e) {
            if (this.edge1 == null) {
                this.edge1 = e;
                if (this.point.getID() == ((ColoredPoint)e.getBegin()).getID()) {
                    this.addPoint((ColoredPoint)e.getEnd());
                } else {
                    this.addPoint((ColoredPoint)e.getBegin());
                }
                return true;
            } else if (this.edge2 == null) {
                this.edge2 = e;
                if (this.point.getID() == ((ColoredPoint)e.getBegin()).getID()) {
                    this.addPoint((ColoredPoint)e.getEnd());
                } else {
                    this.addPoint((ColoredPoint)e.getBegin());
                }
                return true;
            }
            return false;
        }

        public boolean isColored() {
            return this.isColored;
        }
        
        /**
         * Set by a walk when it adds this vertex; callers skip colored pivots as starting points.
         */
        public void color() {
            this.isColored = true;
        }
        
        public String toString() {
            return ""+this.point+" "+this.edge1+" "+this.edge2;
        }
    }
    
    /**
     * Builds a new ColoredPoint from p's x and y with false as the third constructor argument.
     * This is separate from the factory method that makeIdentifiable uses.
     */
    public ColoredPoint createColoredPoint(Point p) {
        return new ColoredPoint(p.getX(), p.getY(), false);
    }
    
    /**
     * Builds one pivot per endpoint ID and attaches every edge to the pivots of both its ends, so
     * each pivot keeps its first two incident edges in list order. A pivot keeps the ColoredPoint
     * object first seen for its ID, and all endpoints are cast to ColoredPoint.
     */
    public HashMap<Integer,IdEdgePivot> getIdBasedEdgePivots(List<Edge> uniqueEdges) {
        HashMap<Integer,IdEdgePivot> set = new HashMap();
        for (Edge edge : uniqueEdges) {
            ColoredPoint begin = (ColoredPoint)edge.getBegin();
            ColoredPoint end = (ColoredPoint)edge.getEnd();
            
            IdEdgePivot beginPivot = set.get(begin.getID());
            IdEdgePivot endPivot = set.get(end.getID());
            
            if (beginPivot == null) {
                IdEdgePivot ep = new IdEdgePivot(begin);
                // The semicolon makes the if body empty. addEdge still runs, but its false result
                // for a third edge is ignored, so a vertex where four outline edges meet keeps
                // only the first two.
                if (!ep.addEdge(edge));
                set.put(begin.getID(), ep);
            } else {
                if (!beginPivot.addEdge(edge));
            }
            
            if (endPivot == null) {
                IdEdgePivot ep = new IdEdgePivot(end);
                if (!ep.addEdge(edge));
                set.put(end.getID(), ep);
            } else {
                if (!endPivot.addEdge(edge));
            }
        }
        return set;
    }
    
    /**
     * Point-keyed counterpart of getIdBasedEdgePivots. Lookups depend on Point's equals and
     * hashCode, and each pivot keeps the first Point object used as its key.
     */
    public HashMap<Point,EdgePivot> getEdgePivots(List<Edge> uniqueEdges) {
        HashMap<Point,EdgePivot> set = new HashMap();
        Iterator<Edge> iter = uniqueEdges.iterator();
        while (iter.hasNext()) {
            Edge edge = (Edge)iter.next();
            EdgePivot beginPivot = set.get(edge.getBegin());
            EdgePivot endPivot = set.get(edge.getEnd());
            
            if (beginPivot == null) {
                EdgePivot ep = new EdgePivot(edge.getBegin());
                if (!ep.addEdge(edge));
                set.put(edge.getBegin(), ep);
            } else {
                if (!beginPivot.addEdge(edge));
            }
            
            if (endPivot == null) {
                EdgePivot ep = new EdgePivot(edge.getEnd());
                if (!ep.addEdge(edge));
                set.put(edge.getEnd(), ep);
            } else {
                if (!endPivot.addEdge(edge));
            }
        }
         
        iter = uniqueEdges.iterator();
        while (iter.hasNext()) {
            Edge e = (Edge)iter.next();
            EdgePivot ep1 = set.get(e.getBegin());
            EdgePivot ep2 = set.get(e.getEnd());
        }
        return set;
    }
    
    /**
     * Small manual run: two 10 by 10 squares, the second shifted by 11 along x so they do not
     * touch, go through removeDuplicateEdges and createPolygons. The input points, merged edges
     * and rebuilt outlines are written to the data, edges and poly dumps.
     */
    public static void main(String[] args) {
        PrintStream data = pool.getOutput("data");
        LinkedList<Polygon> polygonList = new LinkedList<Polygon>();
        
        // Five points per square, with the last repeating the first to close it.
        double[] x = {0,10,10,0,0};
        double[] y = {0,0,10,10,0};
        Polygon p = new Polygon();
        for (int u=0;u<x.length;u++) {
            p.addPoint(new Point(x[u],y[u]));
        }
        polygonList.add(p);
        dump(data, p.getPoints().iterator());
        p = new Polygon();
        for (int u=0;u<x.length;u++) {
            // Shifts the same arrays in place, so x becomes 11, 21, 21, 11, 11 for the second
            // square.
            x[u]+=11;
            p.addPoint(new Point(x[u],y[u]));
        }
        polygonList.add(p);
        dump(data, p.getPoints().iterator());
        
        PolygonIntersectionCalculatorImpWithDebugDump pimp = new PolygonIntersectionCalculatorImpWithDebugDump();
        List<Edge> e = pimp.removeDuplicateEdges(polygonList);
        System.err.println("There are "+e.size()+" unique edges");
        dumpEdges(pool.getOutput("edges"), e.iterator());
        polygonList = (LinkedList<Polygon>)pimp.createPolygons(e);
        Iterator<Polygon> iter = polygonList.iterator();
        PrintStream polygonListOutput = pool.getOutput("poly");
        while (iter.hasNext()) {
            Polygon polygon = iter.next();
            dump(polygonListOutput, polygon.getPoints().iterator());
        }
    }
    
    /**
     * Writes begin and end as x and y separated by a space, with a blank line after each edge and
     * two more after the last one.
     */
    public static void dumpEdges(PrintStream stream, Iterator<Edge> iter) {
        while (iter.hasNext()) {
            Edge e = iter.next();
            stream.println(""+e.getBegin().getX()+" "+e.getBegin().getY());
            stream.println(""+e.getEnd().getX()+" "+e.getEnd().getY()+"\n");
        }
        stream.println("\n");
    }
    
    /**
     * Groups polygons into point sets in one pass. A polygon joins the first set, in list order,
     * that contains any of its points, checked point by point; otherwise it starts a new set. Sets
     * already built are never merged, so a polygon linking two sets joins only the first. Example:
     * P1 {a,b,c} and P2 {d,e,f} start two sets; P3 {c,d,g} joins the first, which becomes
     * {a,b,c,d,g}, and d is then in both sets.
     */
    public List<Set<Point>> identifyClusterPoints(List<Polygon> intersection) {
        List<Set<Point>> clusterPoints = new LinkedList<Set<Point>>();

        Iterator<Polygon> polyIter = intersection.iterator();
        int count = 0;
        while (polyIter.hasNext()) {
            Polygon poly = (Polygon)polyIter.next();

            if (clusterPoints.size() == 0) {
                HashSet<Point> points = new HashSet<Point>();
                points.addAll(poly.getPoints());
                clusterPoints.add(points);
                continue;
            }
            else {
                boolean clusterFound = false;
                Iterator<Point> pointIter = poly.getPoints().iterator();
                while (pointIter.hasNext() && !clusterFound) {
                    Point point = (Point)pointIter.next();
                    Iterator<Set<Point>> setIter = clusterPoints.iterator();
                    while (setIter.hasNext() && !clusterFound) {
                        Set<Point> nextPointSet = (Set<Point>)setIter.next();
                        if (nextPointSet.contains(point)) {
                            nextPointSet.addAll(poly.getPoints());
                            clusterFound = true;
                        }
                    }
                }
                if (!clusterFound) {
                    HashSet<Point> points = new HashSet<Point>();
                    points.addAll(poly.getPoints());
                    clusterPoints.add(points);
                }
            }

        }
        return clusterPoints;
    }
    
    /**
     * Writes each point as x and y separated by a space, then one blank line ending the group.
     */
    public static void dump(PrintStream p, Iterator<Point> iter) {
        while (iter.hasNext()) {
            Point point = iter.next();
            p.println(""+point.getX()+" "+point.getY());
        }
        p.println();
    }

    
}
