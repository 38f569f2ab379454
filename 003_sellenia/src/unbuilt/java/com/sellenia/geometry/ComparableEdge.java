/*
 * Gives edges between two points an equality and hash code that ignore which endpoint comes first.
 * It also orders them by the smallest endpoint x and then the smallest endpoint y, so they can be
 * sorted or kept in hash collections.
 */
package com.sellenia.geometry;

//
// Th ComparableEdge implements the Comparable interface, which enables ordering
// of Edge instances.
//
public class ComparableEdge extends Edge implements Comparable {

    public ComparableEdge(Point c1, Point c2) {
        super(c1, c2);
    }

    /**
     * Ties go to c2, so for c1=(3,1) and c2=(3,5) this returns c2; the other three getters break
     * ties the same way.
     */
    public Point getMinXPoint() {
        return (c1.getX() < c2.getX()) ? c1 : c2;
    }

    public Point getMinYPoint() {
        return (c1.getY() < c2.getY()) ? c1 : c2;
    }

    public Point getMaxXPoint() {
        return (c1.getX() > c2.getX()) ? c1 : c2;
    }

    public Point getMaxYPoint() {
        return (c1.getY() > c2.getY()) ? c1 : c2;
    }

    // Specifies the hashcode independently of the direction of the edge.
    //
    public int hashCode() {
        // The coordinate sums stay the same when the endpoints swap, so reversed edges hash alike;
        // endpoints (1,2) and (3,0) give 2^4 * 3^2 = 144.
        return (int) (Math.pow(2.0, c1.getX() + c2.getX()) *
                Math.pow(3.0, c1.getY() + c2.getY()));
    }

    // Specifies equals independently of the direction of the edge.
    //
    public boolean equals(Object o) {
        Edge other = (Edge) o;

        // The first clause matches the same direction and the second the reversed one, so
        // (1,2)-(4,5) equals (4,5)-(1,2).
        if ((c1.getX() == other.c1.getX()) &&
                (c1.getY() == other.c1.getY()) &&
                (c2.getX() == other.c2.getX()) &&
                (c2.getY() == other.c2.getY()) ||

                (c2.getX() == other.c1.getX()) &&
                (c2.getY() == other.c1.getY()) &&
                (c1.getX() == other.c2.getX()) &&
                (c1.getY() == other.c2.getY())) {

            return true;
        } else {

            return false;
        }
    }

    public int compareTo(Object o) {
        ComparableEdge other = (ComparableEdge) o;

        // The leftmost x decides first; on equal x the lowest y of either endpoint decides, and
        // that y may come from the other endpoint.
        if (getMinXPoint().getX() < other.getMinXPoint().getX()) {
            return -1;
        } else if (getMinXPoint().getX() > other.getMinXPoint().getX()) {
            return 1;
        } else if (getMinYPoint().getY() < other.getMinYPoint().getY()) {
            return -1;
        } else if (getMinYPoint().getY() > other.getMinYPoint().getY()) {
            return 1;
        } else {
            return 0;
        }
    }
}
