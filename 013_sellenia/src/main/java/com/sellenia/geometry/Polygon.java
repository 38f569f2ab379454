package com.sellenia.geometry;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

/**
 * Represents a polygon.
 */
public class Polygon {

    /**
     * A List of points of this polygon.
     */
    private final List<Point> points;

    /**
     * Minimum node distance used in calculation algrithms.
     */
    public static final double EPSILON = 0.000001;

    /**
     * Constructor
     */
    public Polygon() {
        this.points = new LinkedList<Point>();
    }

    /**
     * Constructor.
     * 
     * @param points
     *            List of points.
     */
    public Polygon(List<Point> points) {
        this.points = new LinkedList<Point>(points);
    }

    /**
     * Copier.
     */
    public Polygon(Polygon polygon) {
        this.points = new LinkedList<Point>();
        Iterator<Point> iter = polygon.points.iterator();
        while (iter.hasNext()) {
            // Each point is copied, so this polygon shares no Point objects with the source,
            // unlike the List constructor.
            points.add(new Point(iter.next()));
        }
    }

    /**
     * Constructor. The first point is appended again to close the polygon.
     * 
     * @param points
     *            Array of points.
     */
    public Polygon(Point[] points) {
        this.points = new LinkedList<Point>();
        for (int i = 0; i < points.length; i++) {
            this.points.add(points[i]);
        }
        // The same first object is appended, so completeMe sees this polygon as already closed. An
        // empty array throws here.
        this.points.add(points[0]);
    }

    /**
     * Constructor.
     * 
     * @param edge
     *            Edge
     */
    public Polygon(Edge edge) {
        this();
        points.add(edge.getBegin());
        points.add(edge.getEnd());
    }

    /**
     * @return A closed copy of this polygon where beginning and end point are
     *         the same.
     */
    public final Polygon completeMe() {
        LinkedList<Point> newList = new LinkedList<Point>(points);
        // This compares with equals, as isComplete does. An empty list throws here.
        if (!newList.getFirst().equals(newList.getLast())) {
            newList.addLast(newList.getFirst());
        }

        return new Polygon(newList);
    }

    /**
     * @return true when the last point is the first point again.
     */
    public final boolean isComplete() {
        return points.size() > 1 && points.get(0).equals(points.get(points.size() - 1));
    }

    /**
     * 
     * @return Unmodifiable list of points in this polygon.
     */
    public final List<Point> getPoints() {
        return Collections.unmodifiableList(points);
    }

    /**
     * Returns all but the last point.
     */
    public final Point[] toPointArray() {
        if ((points == null) || points.isEmpty()) {
            return new Point[0];
        }

        // This assumes a closed list whose last point repeats the first. A single-point polygon
        // gives an empty array.
        Point[] arr = new Point[points.size() - 1];
        Iterator<Point> iter = points.iterator();

        for (int i = 0; i < arr.length; i++) {
            arr[i] = iter.next();
        }

        return arr;
    }

    /**
     * 
     * @return number of points.
     */
    public int size() {
        return points.size();
    }

    /**
     * Returns the shortest distance between a polygon and a point.
     * 
     * @param target
     * 
     * @return Distance between polygon and target point, -1 if there are no
     *         edges.
     */
    public final double distance(Point target) {
        // Only consecutive pairs form edges, so the closing edge is included only when the last
        // point repeats the first. Fewer than two points give -1.
        double dist = -1;

        Point prev = null;
        Point cur = null;

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            if ((prev == null) || (cur == null)) {
                continue;
            }

            double d = Edge.distance(target, prev, cur);
            if ((dist < 0) || (d < dist)) {
                dist = d;
            }
        }

        return dist;
    }

    /**
     * Returns the nearest point on the polygon.
     * 
     * @param pos
     *            The test point
     * @return null for invalid polygons, otherwise the result is available.
     */
    public final Point getNearestPoint(Point pos) {
        // Points on the boundary also count as included and are returned unchanged.
        if (includes(pos)) {
            return pos;
        }

        double hiscore = -1;
        Point nearest = null;

        Point prev = null;
        Point cur = null;

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            if ((prev == null) || (cur == null)) {
                continue;
            }

            Point p = Edge.nearestPoint(pos, prev, cur);
            double dist = p.distance(pos);
            if ((nearest == null) || (dist < hiscore)) {
                hiscore = dist;
                nearest = p;
            }
        }

        return nearest;
    }

    /**
     * Returns the nearest point on the polygon edge.
     * 
     * @param pos
     *            The test point
     * @return never null for valid polygons
     */
    public final Point getNearestPointOnEdge(Point pos) {
        // Unlike getNearestPoint, there is no inside shortcut, so an interior point is moved to
        // the nearest boundary point. Fewer than two points give null.
        double hiscore = -1;
        Point nearest = null;

        Point prev = null;
        Point cur = null;

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            if ((prev == null) || (cur == null)) {
                continue;
            }

            Point p = Edge.nearestPoint(pos, prev, cur);
            double dist = p.distance(pos);
            if ((nearest == null) || (dist < hiscore)) {
                hiscore = dist;
                nearest = p;
            }
        }

        return nearest;
    }

    /**
     * Does the target point lie on the edge of this (polygon has to be closed
     * that we have the last edge connected.) polygon.
     * 
     * @param target
     * @return true if yes.
     */
    public final boolean onEdge(Point target) {
        Point prev = null;
        Point cur = null;
        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            // Vertices are checked directly, so a single-point polygon can match as well.
            if (cur.isSameXY(target)) {
                return true;
            }

            if (prev != null) {
                if (Edge.onEdge(target, prev, cur)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Determines whether the edge intersects this {@link Polygon}.
     * 
     * @param edge
     *            Edge
     * 
     * @return true if the edge intersects an edge of this polygon.
     */
    public final boolean intersects(Edge edge) {
        return intersectionPoint(edge) != null;
    }

    /**
     * Determines the intersection point of a polygon and edge. Assumes that at
     * most one intersection point is possible.
     * 
     * @param edge
     * 
     * @return The first intersection point.
     */
    public final Point intersectionPoint(Edge edge) {
        // The result is the first hit in polygon-edge order, not the one nearest along the edge.
        if (points.size() < 2) {
            return null;
        }

        Point prev = null;
        Point cur = null;

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            if ((prev == null) || (cur == null)) {
                continue;
            }

            Edge e = new Edge(prev, cur);
            Point found = Edge.edgeIntersection(e, edge);

            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Returns the intersection point of this polygon and edge that is first
     * along the edge. This is needed because polygons are not usually convex.
     * 
     * @param edge
     *            [edge that moves always from same source to sink, so you have
     *            to switch the source and sink if you want to determine the
     *            order of intersection the anticlockwise way]
     * @return The first (or last, if edge begin and end are switched)
     *         intersection point of this polygon.
     */
    public final Point firstIntersectionPoint(Edge edge) {
        if (points.size() < 2) {
            return null;
        }

        Point prev = null;
        Point cur = null;

        double firstPos = -1;
        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            if ((prev == null) || (cur == null)) {
                continue;
            }

            double pos = Edge.edgeIntersectionPos(edge.getBegin(), edge.getEnd(), prev,
                            cur);

            // If first touch is not found, then this point will do as the first
            // touched.
            if ((firstPos < 0) || ((pos >= 0) && (pos < firstPos))) {
                firstPos = pos;
            }
        }

        return firstPos < 0 ? null : edge.getPoint(firstPos);
    }

    /**
     * Returns the intersection point of this polygon and edge that is last along
     * the edge. See firstIntersectionPoint for details.
     * 
     * @param edge
     * @return The last intersection point.
     */
    public final Point lastIntersectionPoint(Edge edge) {
        // The edge is reversed, so the first hit along the reversed edge is the last hit along the
        // original.
        return firstIntersectionPoint(new Edge(edge.getEnd(), edge.getBegin()));
    }

    /**
     * Determines all {@link Point}s of intersection of an edge and this
     * {@link Polygon}.
     * 
     * @param edge
     *            Edge cut with this {@link Polygon}.
     * 
     * @return A {@link List}, or null if there are no intersections.
     */
    public final List<Point> intersectionPoints(Edge edge) {
        if (points.size() < 2) {
            return null;
        }

        List<Point> list = null;
        Point prev = null;
        Point cur = null;

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            if ((prev == null) || (cur == null)) {
                continue;
            }

            Edge e = new Edge(prev, cur);
            Point found = Edge.edgeIntersection(e, edge);
            if (found != null) {
                if (list == null) {
                    list = new LinkedList<Point>();
                }

                list.add(found);
            }
        }

        return list;
    }

    /**
     * @param edge Edge
     * @return Array of edges
     */
    public final Edge[] getCuts(Edge edge) {
        LinkedList<Point> cutPoints = new LinkedList<Point>();

        List<Point> intersections = intersectionPoints(edge);
        if ((intersections != null) && !intersections.isEmpty()) {
        	cutPoints.addAll(intersections);
        	
            // Sorting by distance from the edge's begin puts the cuts in order along the edge.
            // Adjacent duplicates are then dropped, so a crossing through a shared vertex is
            // counted once.
            Collections.sort(cutPoints, new Comparator<Point>() {
                @Override
                public int compare(Point o1, Point o2) {
                    double d1 = o1.distance(edge.getBegin());
                    double d2 = o2.distance(edge.getBegin());
                    return Double.compare(d1, d2);
                }
            });
            
            Point prev = null;
            ListIterator<Point> iter = cutPoints.listIterator();
            while (iter.hasNext()) {
                Point p = iter.next();
                if ((prev != null) && prev.isSame(p)) {
                    iter.remove();
                } else {
                    prev = p;
                }
            }
        }

        // The begin and end of the edge are added only when they lie inside, so each consecutive
        // pair of points bounds one inside piece. For example, begin inside plus three crossings
        // gives four points and two cuts.
        if (includes(edge.getBegin())
                && (cutPoints.isEmpty() || !edge.getBegin().isSame(cutPoints.getFirst()))) {
            cutPoints.addFirst(edge.getBegin());
        }
        if (includes(edge.getEnd())
                && (cutPoints.isEmpty() || !edge.getEnd().isSame(cutPoints.getLast()))) {
            cutPoints.addLast(edge.getEnd());
        }

        // With an odd count, the last point is left unpaired and dropped.
        Edge[] cuts = new Edge[cutPoints.size() / 2];
        Point p1, p2;
        int i = 0;
        Iterator<Point> iter = cutPoints.iterator();
        while (iter.hasNext()) {
            p1 = iter.next();
            if (iter.hasNext()) {
                p2 = iter.next();
                cuts[i++] = new Edge(p1, p2);
            }
        }

        return cuts;
    }

    /**
     * Returns the minimum distance between vertices of two polygons.
     * Edges are not taken into account.
     * 
     * @param poly Polygon
     * @return The minimum distance between vertices.
     */
    public final double minimumVertexDistance(Polygon poly) {
        // NaN is returned when either polygon has no points. NaN distances are skipped.
        double minimum = Double.NaN;

        for (Point p1 : poly.getPoints()) {
            for (Point p2 : getPoints()) {
                double dist = p1.distance(p2);

                if ((Double.isNaN(minimum) || dist < minimum)
                        && !Double.isNaN(dist)) {
                    minimum = dist;
                }
            }
        }

        return minimum;
    }

    /**
     * Returns the length of the cut the edge makes in the polygon. Unlike getCuts,
     * edges following this edge will make the result bigger.
     * 
     * @param e
     *            Edge
     * 
     * @return Length. 0.0 if no cut.
     */
    public final double getCutLength(Edge e) {
        if (points.size() < 2) {
            return 0;
        }

        double[] cuts = new double[points.size()]; // all positions where edge
                                                    // goes in or out of polygon
        int num = 0; // number of touches
        Point prev = null;
        Point cur = null;
        boolean online = false; // did we have a touch on edge
        int side = 0; // which side did the previous point lie on

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            if ((prev == null) || (cur == null)) {
                continue;
            }

            // find touch point
            double t = Edge.edgeIntersectionPos(e.getBegin(), e.getEnd(), prev, cur);
            if (t >= 0) { // edge intersects this polygon edge
                // A run of polygon vertices lying on the line of e is treated as one touch. The
                // side of the vertex before the run is remembered, and a cut is recorded only if
                // the run leaves on the other side.
                if (!online) { // earlier point was outside
                    if (e.onSide(cur) == 0) { // current point is on edge
                        online = true;
                        side = e.onSide(prev);
                    } else { // current point is outside
                        cuts[num++] = t;
                    }
                } else {
                    int side2 = e.onSide(cur);
                    if (side2 == 0) { // current point is on edge
                        // do nothing
                    } else { // current point is outside
                        online = false;
                        if (side != side2) {
                            cuts[num++] = t;
                        }
                    }
                }
            }
        }

        // the run along the edge wraps around the polygon's first point
        if (online && (num > 0)) {
            // Index 1 is the vertex after the first point, because the last point repeats the
            // first in a closed polygon.
            Point second = points.get(1);
            int side2 = e.onSide(second);
            if ((side != side2) && (side2 != 0)) {
                cuts[num++] = cuts[0];
            }
        }

        // With no crossings, e lies either wholly inside or wholly outside, so checking its
        // endpoints decides the result.
        if (num == 0) {
            if (includes(e.getBegin()) && includes(e.getEnd())) {
                return e.length();
            }
            return 0;
        }

        // sort cuts
        for (int i = 0; i < num - 1; i++) {
            for (int j = i + 1; j < num; j++) {
                double tmp = cuts[i];
                if (cuts[i] > cuts[j]) {
                    cuts[i] = cuts[j];
                    cuts[j] = tmp;
                }
            }
        }

        // calculate result
        boolean inside = includes(e.getBegin());
        double total = 0.0;
        double prev2 = 0.0;
        for (int i = 0; i < num; i++) {
            if (inside) {
                total += cuts[i] - prev2;
            }
            prev2 = cuts[i];
            inside = !inside;
        }
        if (inside) {
            total += 1.0 - prev2;
        }
        
        return total * e.length();
    }

    /**
     * Is the point within this polygon?
     * 
     * @param pos
     * @return 1 for yes, -1 for no
     */
    public final int encloses(Point pos) {
        return includes(pos) ? 1 : -1;
    }

    /**
     * Is the point outside this polygon and not on its edge?
     */
    public final boolean isOutside(Point p) {
        // Both tests are needed because onEdge and includes each use their own boundary tolerance.
        return !onEdge(p) && !includes(p);
    }

    /**
     * Is the point inside this polygon? Returns true if the point lies on the
     * edge.
     * 
     * @param pos
     * @return true if yes.
     */
    public final boolean includes(Point pos) {
        return includes(points, pos);
    }

    /**
     * Is the point inside this polygon? Returns true if the point lies on the
     * edge.
     * 
     * @param points
     * @param pos
     * @return true if yes.
     */
    public static boolean includes(List<Point> points, Point pos) {
        // This tolerance is tighter than the class EPSILON and applies only to the x comparisons
        // and the on-segment y test in this method.
        final double EPSILON = 1e-10;
        // Ray casting along the vertical line x = pos.x: an odd count of boundary crossings above
        // pos means inside. An empty list, or one whose points all share pos.x, never enters the
        // main loop and gives false.
        int hits = 0; // edge hits a line from pos + (0,1)

        Iterator<Point> iter = points.iterator();
        Point prev = null;
        Point cur = null;
        // Start from a point off the vertical line through pos, so every later run of points on
        // that line has a known point before it.
        if (iter.hasNext()) {
            prev = iter.next();
            while ((Math.abs(prev.getX() - pos.getX()) < EPSILON) && iter.hasNext()) {
                prev = iter.next();
            }
        }

        while (iter.hasNext()) {
            cur = iter.next();

            // Points exactly on the vertical line are handled as one run: runLast is the last
            // point of the run and runNext the first point after it.
            if (Math.abs(cur.getX() - pos.getX()) < EPSILON) { // x == pos
                // find next point not exactly under (0, 1) from pos
                Point runLast = cur;
                Point runNext = cur;
                while (iter.hasNext() && (Math.abs(runNext.getX() - pos.getX()) < EPSILON)) {
                    runLast = runNext;
                    runNext = iter.next();
                }

                // When the run reaches the end of the list it continues from the start. This
                // relies on a closed list whose last point repeats the first.
                if ((Math.abs(runNext.getX() - pos.getX()) < EPSILON)
                        && !iter.hasNext()) {
                    // case of ((2,8) (2,2) (3,3))

                    Iterator<Point> iter2 = points.iterator();
                    while ((Math.abs(runNext.getX() - pos.getX()) < EPSILON)
                            && iter2.hasNext()) {
                        runLast = runNext;
                        runNext = iter2.next();
                    }
                }

                if ((Math.min(cur.getY(), runLast.getY()) <= pos.getY())
                        && (Math.max(cur.getY(), runLast.getY()) >= pos.getY())) {
                    // cur and runLast span edge - point is on edge
                    return true;
                }

                // it's really touching like /\ or \/ but never like /\/
                if (!((pos.getX() - prev.getX() > 0) && (pos.getX() - runNext.getX() > 0))
                        && !((pos.getX() - prev.getX() < 0) && (pos.getX()
                                - runNext.getX() < 0))) {
                    if (Math.min(cur.getY(), runLast.getY()) > pos.getY()) {
                        hits++;
                    }
                }

                // The run is consumed, so the next segment starts at runLast and the point after
                // the run becomes cur.
                prev = runLast;
                cur = runNext;
            } else {
                // If prev and cur share an x value, y is not finite, but it is never used because
                // the strict x-range test below then fails.
                double y = 0.0;
                // assume that X values are not the same.
                y = (cur.getY() - prev.getY()) / (cur.getX() - prev.getX())
                        * (pos.getX() - prev.getX()) + prev.getY();

                // Endpoints exactly at pos.x are excluded here; those vertices are handled by the
                // vertical-run branch.
                if ((Math.min(prev.getX(), cur.getX()) < pos.getX())
                        && (Math.max(prev.getX(), cur.getX()) > pos.getX())) {
                    if (y > pos.getY()) {
                        hits++;
                    } else if (Math.abs(y - pos.getY()) < EPSILON) {
                        return true;
                    }
                }
            }

            prev = cur;
        }

        return hits % 2 != 0;
    }

    /**
     * Is the points inside this polygon.
     * 
     * @param pnts
     * @return true for yes
     */
    public final boolean includes(Collection<Point> pnts) {
        // An empty collection gives true.
        Iterator<Point> iter = pnts.iterator();
        while (iter.hasNext()) {
            Point point = iter.next();
            if (!includes(point)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Is the polygon inside this polygon.
     * 
     * @param polygon
     * @return true for yes
     */
    public final boolean includes(Polygon polygon) {
        // Only the vertices of the other polygon are tested, not its edges.
        return includes(polygon.getPoints());
    }

    /**
     * Returns the signed angle sum of this polygon's edges.
     * @return Angle sum.
     */
    public final double getAngleSum() {
        // Fewer than three points give 0, so such a polygon is neither clockwise nor
        // anticlockwise.
        if (points.size() < 3) {
            return 0;
        }

        Point firstVec = null;
        Point vec1 = null;
        Point vec2 = null;
        Point p1 = null;
        Point p2 = null;

        double sum = 0;

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            p2 = iter.next();

            if (p1 != null) {
                vec2 = p1.getVectorTo(p2);
                if (firstVec == null) {
                    firstVec = vec2;
                }

                // we have the first edge -> angle can be calculated
                if (vec1 != null) {
                    double ang = vec1.getSignedAngle(vec2);

                    // filter out cases when edges are the same and some other
                    // cases (e.g. when (p1 == p2))
                    if (!Double.isNaN(ang)) {
                        sum += ang;
                    }
                }
            }

            vec1 = vec2;
            p1 = p2;
        }

        // This closes the sum with the turn from the last edge back to the first.
        double ang = vec1.getSignedAngle(firstVec);
        if (!Double.isNaN(ang)) {
            sum += ang;
        }

        return sum;
    }

    /**
     * Assumes that polygon is not complex.
     * 
     * @return For non-anticlockwise polygons - might be wrong
     */
    public final boolean isClockwise() {
        double as = getAngleSum();

        return as > 0d;
    }

    /**
     * Assumes that polygon is not complex.
     * 
     * @return For non-clockwise polygons - might be wrong
     */
    public final boolean isAnticlockwise() {
        return getAngleSum() < 0d;
    }

    /**
     * Does this polygon cross itself?
     * 
     * @return true for yes
     */
    public final boolean isComplex() {
        Edge[] edges = new Edge[points.size() - 1];

        Point prev = null;
        Point cur = null;

        int count = 0;
        // Edges of length 1.0 or less are left out of the test. An empty point list makes the
        // array size negative and throws.
        double epsilon = 1.0;
        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();
            if ((prev != null) && (prev.distance(cur) > epsilon)) {
                edges[count++] = new Edge(prev, cur);
            }
        }

        // Each edge is tested against every other edge except its two neighbours. For example,
        // with count = 5 and i = 0, it is tested against edges 2 and 3, skipping 1 and 4.
        for (int i = 0; i < count - 1; i++) {
            for (int j = 0; j < count - 3; j++) {
                int e = (i + 2 + j) % count;

                if (edges[i].edgeIntersection(edges[e]) != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Get concave points. If some points are the same, then they should be
     * processed in a better way.
     * 
     * @return TreeSet of concave vertex coordinates for this polygon.
     */
    public final TreeSet<Point> getConcaveVertices() {
        return getConcaveVertices(points);
    }

    /**
     * Get concave points. If some points are the same, then they should be
     * processed in a better way.
     */     
    public static TreeSet<Point> getConcaveVertices(List<Point> points) {
        List<Edge> edges = getEdges(points);
        Edge workspaceEdge = null;
        // A TreeSet orders points by their natural ordering, so points that compare equal are kept
        // once.
        TreeSet<Point> set = new TreeSet<Point>();

        Point[] pointArray = new Point[points.size()];
        int k = 0;
        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            pointArray[k++] = iter.next();
        }

        // The last point repeats the first one, so it is not visited again
        for (int i = 0; i < pointArray.length - 1; i++) {
            // The first vertex takes its predecessor from index length - 2, because index length -
            // 1 repeats the first point.
            Point prev = i == 0 ? pointArray[pointArray.length - 2]
                    : pointArray[i - 1];
            Point next = i == pointArray.length - 2 ? pointArray[0]
                    : pointArray[i + 1];
            Point current = pointArray[i];
            workspaceEdge = new Edge(prev, next);

            boolean intersectionIsEmpty = true;
            Iterator<Edge> edgeIter = edges.iterator();

            while (edgeIter.hasNext()) {
                Edge nextEdge = edgeIter.next();

                Point intersectionPoint = nextEdge.edgeIntersection(workspaceEdge);
                
                if (nextEdge.edgeIntersection(workspaceEdge) != null) {
                    if ((intersectionPoint.distance(prev) >= EPSILON)
                            && (intersectionPoint.distance(next) >= EPSILON)) {
                        intersectionIsEmpty = false;
                        break;
                    }
                }
            }

            if (intersectionIsEmpty) {
                // A vertex counts as concave when the midpoint of the chord from its predecessor
                // to its successor lies outside the polygon.
                Point testPoint = workspaceEdge.getPoint(0.5);
                if (!includes(points, testPoint)) {
                    set.add(current);
                }
            } else {
                // A chord that crosses another edge leaves the polygon, so the vertex is kept out
                // of ears like a concave one.
                set.add(current);
            }
        }

        return set;
    }

    /**
     * @return Edges
     */
    public final List<Edge> getIdentityEdges() {
        List<Edge> edges = new LinkedList<Edge>();
    
        IdentityPoint previous = null, current = null, first = null;
    
        Iterator<Point> iter = points.iterator();
    
        while (iter.hasNext()) {
            if (previous == null) {
                // Every point must be an IdentityPoint, or the cast throws ClassCastException. No
                // closing edge is added.
                first = (IdentityPoint)iter.next();
                previous = first;
            } else {
                if (current != null) {
                    previous = current;
                }
    
                current = (IdentityPoint)iter.next();
                edges.add(new Edge(previous, current));
            }
        }
    
        return edges;
    }

    /**
     * @return Edges
     */
    public final List<Edge> getEdges() {
        return getEdges(points);
    }

    /**
     * @return Edges
     */
    public static List<Edge> getEdges(List<Point> points) {
        // n points give n - 1 edges between neighbours. No closing edge is added from the last
        // point back to the first.
        List<Edge> edges = new LinkedList<Edge>();

        Point previous = null, current = null, first = null;

        Iterator<Point> iter = points.iterator();

        while (iter.hasNext()) {
            if (previous == null) {
                first = iter.next();
                previous = first;
            } else {
                if (current != null) {
                    previous = current;
                }

                current = iter.next();
                edges.add(new Edge(previous, current));
            }
        }

        return edges;
    }

    /**
     * @return Comparableedges
     */
    public final List<ComparableEdge> getComparableEdges() {
        List<ComparableEdge> edges = new LinkedList<ComparableEdge>();
        List<ColoredPoint> list = new LinkedList<ColoredPoint>();

        for (Point p : points) {
            // The edges are built on ColoredPoint copies, not on this polygon's points.
            list.add(new ColoredPoint(p));
        }

        Iterator<ColoredPoint> iter = list.iterator();
        ColoredPoint previous = null, first = null, current = null;

        while (iter.hasNext()) {
            if (previous == null) {
                first = iter.next();
                previous = first;
            } else {
                if (current != null) {
                    previous = current;
                }

                current = iter.next();
                edges.add(new ComparableEdge(previous, current));
            }
        }

        // Unlike getEdges, an edge from the last point back to the first is added, so n points
        // give n edges.
        if ((first != null) && (current != null)) {
            edges.add(new ComparableEdge(current, first));
        }

        return edges;
    }

    /**
     * Changes the size of the polygon by moving its edge 'change' meters inside or
     * outside depending on the clockwisity of the polygon. (Complex polygons are
     * not safely handled by this method.)
     * 
     * @param change
     *            Amount of movement.
     * @return Scaled / downscaled polygon.
     */
    public final Polygon changeSize(double change) {
        // The sign is flipped for clockwise polygons, so a given change moves the edges the same
        // way relative to the interior regardless of orientation.
        if (isClockwise()) {
            change = -change;
        }

        Edge[] edges = new Edge[points.size() - 1];
        Point prev = null;
        Point cur = null;
        int e = 0;

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();
            if (prev != null) {
                edges[e++] = new Edge(prev, cur).moveSideways(change);
            }
        }

        // recreate points

        List<Point> newPoints = new LinkedList<Point>();
        Point pos;
        // Each new vertex is where two consecutive offset edges meet. The first vertex comes from
        // the last and first edges and is reused to close the result.
        Point first = edges[0].lineIntersection(edges[edges.length - 1]);
        newPoints.add(first);

        for (int i = 1; i < edges.length; i++) {
            pos = edges[i - 1].lineIntersection(edges[i]);
            // Parallel neighbouring edges give no intersection, and that vertex is dropped.
            if (pos != null) {
                newPoints.add(pos);
            }
        }

        newPoints.add(first);

        return new Polygon(newPoints);
    }

    /**
     * Writes this polygon as text to OutputStream.
     * 
     * @param out
     *            OutputStream.
     */
    public final void print(PrintStream out) {
        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            Point point = iter.next();
            out.println(point.getX() + "\t" + point.getY());
        }

        out.println();
    }

    /**
     * Writes this polygon as text to OutputStream, each point with the height z as third column.
     */
    public final void print(PrintStream out, double z) {
        for (Point point : points) {
            out.println(point.getX() + "\t" + point.getY() + "\t" + z);
        }

        out.println();
    }

    /**
     * Writes this polygon as text to OutputStream.
     * 
     * @param origo
     *            Origo point that we don't want to print on the screen.
     * @param edge
     *            Length of edge of the square we fit this polygon to.
     * @param out
     *            OutputStream.
     */
    public final void print(Point origo, double edge, PrintStream out) {
        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            Point point = iter.next();
            out.println(((point.getX() - origo.getX()) / edge) + "\t"
                    + ((point.getY() - origo.getY()) / edge));
        }

        out.println();
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Polygon: ");

        Iterator<Point> i = points.iterator();
        while (i.hasNext()) {
            Point point = i.next();
            buf.append("(" + point.getX() + ", " + point.getY() + ") ");
        }

        return buf.toString();
    }

    /**
     * Writes this polygon as text to OutputStream.
     * 
     * @param out
     *            OutputStream.
     * @param format
     *            Decimal format.
     */
    public final void print(PrintStream out, DecimalFormat format) {
        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            Point point = iter.next();
            if (format != null) {
                out.println(format.format(point.getX()) + "\t"
                        + format.format(point.getY()));
            } else {
                out.println(point.getX() + "\t" + point.getY());
            }
        }

        out.println();
    }

    /**
     * Writes this polygon as text to filename.
     * 
     * @param filename
     *            Name of file to write polygon to.
     */
    public final void print(String filename) {
        // Any failure, including failure to open the file, is silently ignored.
        try {
            PrintStream out = new PrintStream(new FileOutputStream(filename));
            print(out);
            out.flush();
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Test program.
     * 
     * @param args
     */
    public static final void main(String[] args) {
        try {
            List<Point> l = new LinkedList<Point>();
            l.add(new Point(1.0, 2.0));
            l.add(new Point(1.0, 1.0));
            l.add(new Point(2.0, 1.0));
            l.add(new Point(2.0, 2.0));
            l.add(new Point(3.0, 2.0));
            l.add(new Point(3.0, 0.0));
            l.add(new Point(0.0, 0.0));
            l.add(new Point(0.0, 2.0));
            l.add(new Point(1.0, 2.0));

            Polygon p = new Polygon(l);

            List<Point> lo2 = new LinkedList<Point>();
            lo2.add(new Point(1.0, 2.0));
            lo2.add(new Point(1.0, 1.0));
            lo2.add(new Point(2.0, 1.0));
            lo2.add(new Point(2.0, 2.0));
            lo2.add(new Point(1.0, 2.0));

            Polygon po2 = new Polygon(lo2);

            System.err.println(p.isClockwise());
            System.err.println(po2.isClockwise());

            List<Point> list3 = new LinkedList<Point>();
            list3.add(new Point(1.0, 0.0));
            list3.add(new Point(1.0, 3.0));
            list3.add(new Point(1.0, 4.0));

            list3.add(new Point(2.0, 4.0));
            list3.add(new Point(2.0, 3.0));
            list3.add(new Point(2.0, 2.0));
            list3.add(new Point(2.0, 0.0));
            list3.add(new Point(1.0, 0.0));

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * @return Java built-in polygon
     */
    public final java.awt.Polygon asAwtPolygon() {
        java.awt.Polygon awtPolygon = new java.awt.Polygon();

        Iterator<Point> i = points.iterator();
        while (i.hasNext()) {
            Point point = i.next();
            // Coordinates are rounded to the nearest integer. The long result is cast to int,
            // which wraps for values outside the int range.
            awtPolygon.addPoint((int) Math.round(point.getX()), (int) Math.round(point.getY()));
        }

        return awtPolygon;
    }

    /**
     * Is the polygon overlapping with another polygon.
     * 
     * @param polygon
     * @return true for overlapping polygons
     */
    public final boolean overlaps(Polygon polygon) {
        // Vertex containment in either direction is checked first. Otherwise the polygons overlap
        // only if one of this polygon's edges crosses the other's boundary.
        if (includes(polygon) || polygon.includes(this)) {
            return true;
        }

        Point prev = null;
        Point cur = null;

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            prev = cur;
            cur = iter.next();

            if ((prev == null) || (cur == null)) {
                continue;
            }

            Edge e = new Edge(prev, cur);

            if (polygon.firstIntersectionPoint(e) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return true if the point list exists and all points are OK.
     */
    public final boolean isOK() {
        // first some sanity checks

        if (points == null) {
            return false;
        }

        Iterator<Point> iter = points.iterator();
        while (iter.hasNext()) {
            Point point = iter.next();
            if (!point.isOK()) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param max Maximum length of the returned string.
     * 
     * @return String representation, truncated to max characters.
     */
    public final String toString(int max) {
        String str = toString();
        // A negative max throws StringIndexOutOfBoundsException.
        return str.length() > max ? str.substring(0, max) : str;
    }

}
