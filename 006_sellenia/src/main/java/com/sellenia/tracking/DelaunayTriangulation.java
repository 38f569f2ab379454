/*
 * Builds a triangulation one point at a time, each point carrying a payload object. The first
 * three points that are not colinear form a seed triangle whose edges close a hull ring, linked
 * through hullNext and entered at rootEdge. Each later point is located by walking from the first
 * edge in edgeList, and the walk leaves the edge it found in lastEdge. The point then splits a
 * triangle or an edge, or extends the hull. After each change, legalizeEdge recursively flips
 * edges. getTriangleData reads the payloads back out of triangleList.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class DelaunayTriangulation {

    /**
     * Maps each payload to its LabeledPoint and is filled before any rejection test. A repeated
     * payload replaces the earlier entry.
     */
    HashMap edgeByObject;

    /**
     * Holds the inserted points in order; only its size, up to three, decides when the seed
     * triangle is built.
     */
    LinkedList recentPoints;
    LinkedList edgeList;
    LinkedList triangleList;

    TriangleEdge rootEdge;  // Start of circle around triangulation
    TriangleEdge lastEdge; // Edge found by the last search

    /**
     * Bumped by every locate, so walkFrom can mark visited edges with a fresh stamp without
     * clearing old ones.
     */
    int visitCounter = 0;

    public DelaunayTriangulation() {
        reset();
    }

    /**
     * Replaces every collection rather than clearing it, and drops the hull entry and the last
     * search result.
     */
    public void reset() {
        recentPoints = new LinkedList();
        edgeList = new LinkedList();
        triangleList = new LinkedList();
        edgeByObject = new HashMap();

        rootEdge = null;
        lastEdge = null;

    }


    /**
     * One array per triangle: the payloads of the edge origins (the inserted points), in edge order.
     */
    public LinkedList getTriangleData() {
        LinkedList list = new LinkedList();

        Iterator i = triangleList.iterator();

        while (i.hasNext()) {
            Triangle t = (Triangle) i.next();
            LabeledPoint p1 = t.firstEdge().origin();
            LabeledPoint p2 = t.secondEdge().origin();
            LabeledPoint p3 = t.thirdEdge().origin();

            list.addLast(new Object[]{p1.getPayload(), p2.getPayload(), p3.getPayload()});

        }

        return list;
    }


    public void insert(Point p) {
        insert(p, p);
    }

    public void insert(Point p, Object signalValue) {

        LabeledPoint point = new LabeledPoint(p, signalValue);

        // For insert(p), the payload is the point itself.
        edgeByObject.put(signalValue, point);

        recentPoints.addLast(point);

        // With fewer than three points there is nothing to triangulate yet; the point only waits
        // in recentPoints.
        if (recentPoints.size() < 3) return;

        // Init, three consecutive points
        if (recentPoints.size() == 3) {
            Iterator i = recentPoints.iterator();

            LabeledPoint p1 = (LabeledPoint) i.next();
            LabeledPoint p2 = (LabeledPoint) i.next();
            LabeledPoint p3 = (LabeledPoint) i.next();

            TriangleEdge e1 = new TriangleEdge(p1, p2);
            // onSide gives 0 when p3 lies on the line p1 to p2 and -1 when it lies on the left.
            // Swapping p1 and p2 in the -1 case makes all three seed edges face the same way.
            int horizon = e1.onSide(p3);

            if (horizon == 0) {  // colinear, can't insert
                // The colinear third point is dropped, so the next insert tests the first two
                // points again with a new third.
                recentPoints.remove(point);
                return;
            } else if (horizon == -1) { // p3 onleft side, swap p1 and p2

                LabeledPoint tmp = p1;
                p1 = p2;
                p2 = tmp;
                e1.setEndpoints(p1, p2);
            }


            TriangleEdge e2 = new TriangleEdge(p2, p3);
            TriangleEdge e3 = new TriangleEdge(p3, p1);

            // Closes the hull ring of the three seed edges, so insertOutside can walk it from
            // rootEdge.
            e1.hullNext = e2;
            e2.hullNext = e3;
            e3.hullNext = e1;

            rootEdge = e1;
            addTriangle(e1, e2, e3);
            return;
        }

        // Start search from first edge
        lastEdge = (TriangleEdge) edgeList.getFirst();
        int horizon;

        // If the point is left of the start edge, the search moves into the neighbouring triangle
        // through the twin. With no twin, that edge is on the hull and the point counts as
        // outside.
        if (lastEdge.onSide(point) == -1) {
            if (lastEdge.twin == null) {
                horizon = -1;
            } else {
                horizon = locate(lastEdge.twin, point);
            }
        } else {
            horizon = locate(lastEdge, point);
        }

        // A result of 0 means the point coincides with an existing vertex, so it is dropped from
        // recentPoints. A result of 1 or 2 splits the triangle at lastEdge, which the walk set. A
        // result of -1 extends the hull.
        if (horizon == 0) {  // On top of an existing point
            recentPoints.remove(point);
        } else if (horizon > 0)
            splitTriangle(lastEdge, point, horizon);
        else
            insertOutside(point);
    }

    /**
     * Registers all three edges and the new triangle in the shared lists that the search,
     * getTriangleData and the split code read.
     */
    Triangle addTriangle(TriangleEdge e1, TriangleEdge e2, TriangleEdge e3) {
        Triangle triangle = new Triangle(e1, e2, e3);

        edgeList.addLast(e1);
        edgeList.addLast(e2);
        edgeList.addLast(e3);

        triangleList.addLast(triangle);

        return triangle;
    }


    /**
     * k0, k1 and k2 run round the triangle that starts at splitEdge, so p0, p1 and p2 are its
     * corners in edge order.
     */
    void splitTriangle(TriangleEdge splitEdge, LabeledPoint point, int horizon) {
        TriangleEdge k0 = splitEdge;
        TriangleEdge k1 = k0.next;
        TriangleEdge k2 = k1.next;

        LabeledPoint p0 = k0.origin();
        LabeledPoint p1 = k1.origin();
        LabeledPoint p2 = k2.origin();

        // The one triangle becomes a fan of three around the point. Each new triangle keeps one
        // old edge and uses the spokes in opposite directions, and only the old outer edges need
        // legalizing.
        if (horizon == 2) { // New point inside the triangle

            TriangleEdge e0 = new TriangleEdge(p0, point);
            TriangleEdge e1 = new TriangleEdge(p1, point);
            TriangleEdge e2 = new TriangleEdge(p2, point);

            splitEdge.triangle.removeFrom(edgeList);
            triangleList.remove(splitEdge.triangle);

            addTriangle(k0, e1, (e0.reversed()));
            addTriangle(k1, e2, (e1.reversed()));
            addTriangle(k2, e0, (e2.reversed()));

            legalizeEdge(k0);
            legalizeEdge(k1);
            legalizeEdge(k2);


        } else { // New point on an edge

            TriangleEdge t0 = splitEdge.twin;

            // The point lies on an edge with no neighbouring triangle, so the one triangle becomes
            // two and the hull ring must be rerouted.
            if (t0 == null || t0.triangle == null) { // Edge on the hull

                TriangleEdge q0 = new TriangleEdge(p2, point);
                TriangleEdge q1 = new TriangleEdge(p0, point);
                TriangleEdge q2 = new TriangleEdge(point, p1);

                TriangleEdge q1_ = q0.reversed();

                q1.unlink();

                // q1 and q2 take k0's place in the hull ring. rootEdge moves to q2 so the ring is
                // not entered through the removed edge.
                k0.previous().hullNext = q1;
                q1.hullNext = q2;
                q2.hullNext = k0.hullNext;
                rootEdge = q2;

                triangleList.remove(splitEdge.triangle);
                edgeList.remove(splitEdge);

                edgeList.addLast(q1);
                edgeList.addLast(q2);
                edgeList.addLast(q0);
                edgeList.addLast(q1_);
                triangleList.addLast(new Triangle(k1, q0, q2));
                triangleList.addLast(new Triangle(k2, q1, q1_));

                legalizeEdge(k1);
                legalizeEdge(k2);
                legalizeEdge(q0);

            } else {

                // The point lies on an interior edge, so both triangles sharing it are removed,
                // and the four outer edges each get a new triangle with the point. All eight edges
                // are then legalized.
                TriangleEdge t1 = t0.next;
                TriangleEdge t2 = t1.next;
                LabeledPoint e0 = t2.origin();

                TriangleEdge f0 = new TriangleEdge(p0, point);
                TriangleEdge f1 = new TriangleEdge(p1, point);
                TriangleEdge f2 = new TriangleEdge(p2, point);
                TriangleEdge f3 = new TriangleEdge(e0, point);

                triangleList.remove(splitEdge.triangle);
                splitEdge.triangle.removeFrom(edgeList);

                triangleList.remove(t0.triangle);
                t0.triangle.removeFrom(edgeList);

                t1.unlink();
                k1.unlink();

                addTriangle(k1, f2, f1.reversed());
                addTriangle(k2, f0, f2.reversed());
                addTriangle(t1, f3, f0.reversed());
                addTriangle(t2, f1, f3.reversed());

                legalizeEdge(k1);
                legalizeEdge(k2);
                legalizeEdge(t1);
                legalizeEdge(t2);
                legalizeEdge(f0);
                legalizeEdge(f1);
                legalizeEdge(f2);
                legalizeEdge(f3);
            }
        }
    }


    /** New point outside triangulation */
    void insertOutside(LabeledPoint p) {

        // e holds the newest edge leaving the point, and n1 the previous one, so that consecutive
        // new triangles can be twinned.
        TriangleEdge e = null;
        TriangleEdge w = rootEdge;
        TriangleEdge n1 = null;
        // Last hull edge before the ones facing the point, then the first new edge
        TriangleEdge first = null;

        while (true) {
            TriangleEdge next = w.hullNext;

            // A result of -1 marks a hull edge that faces the point.
            if (w.onSide(p) == -1) {
                // Facing edges met before any edge that does not face the point are skipped; they
                // are handled when the walk comes back round the ring, so the new triangles form
                // one unbroken chain.
                if (first != null) {
                    TriangleEdge r = w.reversed();
                    TriangleEdge s = new TriangleEdge(w.origin(), p);
                    e = new TriangleEdge(p, w.destination());

                    // The first new triangle links the preceding non-facing edge to s and makes
                    // that edge the new ring entry; later triangles instead twin s with the
                    // previous e.
                    if (n1 == null) {
                        rootEdge = first;
                        first.hullNext = s;
                        first = s;
                    } else {
                        n1.setTwin(s);
                    }

                    n1 = e;
                    addTriangle(r, s, e);
                    legalizeEdge(w);
                }
            } else {
                // Reaching a non-facing edge after building triangles ends the chain: the ring
                // goes from the first new edge, to the last outward edge, to w, bypassing the
                // covered hull edges.
                if (n1 != null) { // Back on a hull edge not facing the point
                    first.hullNext = e;
                    e.hullNext = w;
                    return;
                }
                first = w;
            }
            w = next;
        }
    }


    int locate(TriangleEdge e0, LabeledPoint point) {
        // A new stamp per search means edges marked in earlier searches never look visited.
        return walkFrom(e0, point, ++visitCounter);
    }

    // Walks from triangle to triangle towards the point. Returns 2 when
    // inside a triangle, 1 when on an edge or the walk cycles, 0 on a
    // vertex and -1 outside the hull.
    int walkFrom(TriangleEdge e0, LabeledPoint point, int stamp) {
        // Coming back to an edge already stamped in this search ends the walk, with result 1 and
        // that edge in lastEdge.
        if (e0.visitStamp == stamp) {
            lastEdge = e0;
            return 1;
        }

        e0.visitStamp = stamp;
        TriangleEdge horizon = null;

        // The entry edge itself is not tested for -1 here, because the walk only enters across an
        // edge the point was found to lie beyond, or an edge insert already checked.
        int a1 = e0.next.onSide(point);

        if (a1 == -1) {
            if (e0.next.twin != null)
                return walkFrom(e0.next.twin, point, stamp);
            else { // Walked out of the hull

                lastEdge = e0;
                return -1;
            }
        } else if (a1 == 0) horizon = e0.next;

        TriangleEdge e1 = e0.next;
        int a2 = e1.next.onSide(point);

        if (a2 == -1) {
            if (e1.next.twin != null)
                return walkFrom(e1.next.twin, point, stamp);
            else { // Walked out of the hull
                lastEdge = e1.next;
                return -1;
            }
        } else if (a2 == 0) horizon = e1.next;

        int a0 = e0.onSide(point);
        if (a0 == 0) horizon = e0;

        // If the point lies on two edges, it sits on their shared vertex, so 0 is returned as a
        // duplicate. Otherwise 1 marks a point on the edge kept in lastEdge.
        if (horizon != null) {  // Point on an edge
            lastEdge = horizon;
            if (horizon.next.onSide(point) == 0) {
                lastEdge = horizon.next;
                return 0;
            } else if (horizon.next.next.onSide(point) == 0) {
                return 0;
            }
            return 1;
        }

        // Point inside triangle, retriangulate
        lastEdge = e1;
        return 2;
    }

    void legalizeEdge(TriangleEdge e0) {

        // The depth on this edge grows with each nested flip through it; more than 50 nested flips
        // stops the process with an exception.
        if (e0.swapDepth > 50)
            throw new RuntimeException("Recursive swapTest");

        TriangleEdge e0_ = e0.twin;

        // Hull edges have no opposite triangle and are never flipped.
        if (e0_ == null || e0_.triangle == null) return;

        TriangleEdge e1 = e0.next;
        TriangleEdge e2 = e1.next;
        TriangleEdge e0_1 = e0_.next;
        TriangleEdge e0_2 = e0_1.next;

        // Flip the edge when an opposite vertex fails the triangle test.
        if (e0.triangle.containsVertex(e0_1.destination()) || e0_.triangle.containsVertex(e1.destination())) {

            e0.swapDepth++;

            // The shared edge and its twin are turned to join the two vertices opposite it, and
            // the surrounding triangles get their edges replaced to match.
            e0.setEndpoints(e0_1.destination(), e1.destination());
            e0_.setEndpoints(e1.destination(), e0_1.destination());

            e0.setTwin(e0_);

            e2.triangle.replaceEdge(e2, e0_1, e0);
            e0_2.triangle.replaceEdge(e0_2, e1, e0_);

            e1.unlink();
            e0_1.unlink();


            // Each of the four outer edges may now fail the test, so each is checked recursively.
            legalizeEdge(e1);
            legalizeEdge(e0_1);
            legalizeEdge(e2);
            legalizeEdge(e0_2);

            e0.swapDepth--;
        }
    }


}
