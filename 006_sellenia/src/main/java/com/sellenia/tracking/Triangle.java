package com.sellenia.tracking;

import java.util.List;

/**
 * A triangle of DelaunayTriangulation, given by its three edges in order.
 */
class Triangle {

    private TriangleEdge first;
    private TriangleEdge second;
    private TriangleEdge third;

    Triangle(TriangleEdge first, TriangleEdge second, TriangleEdge third) {
        replaceEdge(first, second, third);
    }

    TriangleEdge firstEdge() {
        return first;
    }

    TriangleEdge secondEdge() {
        return second;
    }

    TriangleEdge thirdEdge() {
        return third;
    }

    /**
     * Makes this triangle the one of the given edges (after an edge flip).
     */
    void replaceEdge(TriangleEdge first, TriangleEdge second, TriangleEdge third) {
        this.first = first;
        this.second = second;
        this.third = third;
        first.next = second;
        second.next = third;
        third.next = first;
        first.triangle = this;
        second.triangle = this;
        third.triangle = this;
    }

    void removeFrom(List edges) {
        edges.remove(first);
        edges.remove(second);
        edges.remove(third);
    }

    /**
     * @return whether the point lies strictly inside the circle through the triangle's corners
     *         (the Delaunay condition is broken)
     */
    boolean containsVertex(LabeledPoint point) {
        double ax = first.origin().getX() - point.getX();
        double ay = first.origin().getY() - point.getY();
        double bx = second.origin().getX() - point.getX();
        double by = second.origin().getY() - point.getY();
        double cx = third.origin().getX() - point.getX();
        double cy = third.origin().getY() - point.getY();
        double det = (ax * ax + ay * ay) * (bx * cy - cx * by)
                - (bx * bx + by * by) * (ax * cy - cx * ay)
                + (cx * cx + cy * cy) * (ax * by - bx * ay);
        double orientation = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
        return orientation > 0 ? det > 1e-12 : det < -1e-12;
    }
}
