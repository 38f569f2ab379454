package com.sellenia.tracking;

/**
 * A directed edge of DelaunayTriangulation. Each triangle owns three edges linked by next; the
 * edge of the neighbouring triangle that runs the other way is the twin (null on the hull). Hull
 * edges form a ring through hullNext. The inside of a triangle is on side 1 of each of its edges.
 */
class TriangleEdge {

    LabeledPoint from;
    LabeledPoint to;

    TriangleEdge next;
    TriangleEdge twin;
    TriangleEdge hullNext;
    Triangle triangle;

    int visitStamp;
    int swapDepth;

    TriangleEdge(LabeledPoint from, LabeledPoint to) {
        setEndpoints(from, to);
    }

    LabeledPoint origin() {
        return from;
    }

    LabeledPoint destination() {
        return to;
    }

    void setEndpoints(LabeledPoint from, LabeledPoint to) {
        this.from = from;
        this.to = to;
    }

    /**
     * @return -1 when the point is on the left of the edge, 0 on its line, 1 on the right
     */
    int onSide(LabeledPoint point) {
        double cross = (to.getX() - from.getX()) * (point.getY() - from.getY())
                - (to.getY() - from.getY()) * (point.getX() - from.getX());
        if (cross > 0) {
            return -1;
        }
        return cross < 0 ? 1 : 0;
    }

    /**
     * @return a new edge running the other way, linked to this one as its twin
     */
    TriangleEdge reversed() {
        TriangleEdge reversed = new TriangleEdge(to, from);
        setTwin(reversed);
        return reversed;
    }

    void setTwin(TriangleEdge edge) {
        this.twin = edge;
        if (edge != null) {
            edge.twin = this;
        }
    }

    /**
     * Points the twin back at this edge after this edge moved to another triangle.
     */
    void unlink() {
        if (twin != null) {
            twin.twin = this;
        }
    }

    /**
     * @return the hull edge whose hullNext is this one
     */
    TriangleEdge previous() {
        TriangleEdge edge = this;
        while (edge.hullNext != this) {
            edge = edge.hullNext;
        }
        return edge;
    }
}
