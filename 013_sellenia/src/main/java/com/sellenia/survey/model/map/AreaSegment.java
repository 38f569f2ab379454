/*
 * Pairs two AreaPoint vertices, neither of which may be null, as one edge of an area. It converts
 * the edge to a LineSegment and can measure distances after a ScaleTransform. Equality depends on
 * endpoint order.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;

public class AreaSegment {

    private final AreaPoint p1;
    private final AreaPoint p2;


    public AreaSegment(final AreaPoint p1, final AreaPoint p2) {
        if (p1 == null) {
            throw new IllegalArgumentException("p1 null");
        }
        if (p2 == null) {
            throw new IllegalArgumentException("p2 null");
        }
        this.p1 = p1;
        this.p2 = p2;
    }

    public AreaPoint getP1() {
        return p1;
    }

    public AreaPoint getP2() {
        return p2;
    }

    public LineSegment toLineSegment() {
        return new LineSegment(getP1().getPoint(), getP2().getPoint());
    }

    public double distance(final ScaleTransform transform, final Point<Double> point) {
        final Point<Double> transformedPoint = transform.transform(point);
        // Both the point and the segment are transformed, so the distance is measured in
        // transformed coordinates, not the stored ones.
        final LineSegment transformedSegment = transform(toLineSegment(), transform);
        return transformedSegment.distanceFrom(transformedPoint);
    }

    static LineSegment transform(final LineSegment segment, final ScaleTransform transform) {
        return new LineSegment(transform.transform(segment.getP1()), transform.transform(segment.getP2()));
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so <A, B> and <B, A> share a hash even though equals treats them as
        // different.
        return 7 *(p1.hashCode() ^ p2.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        // Requires exactly the same class, so an instance of a subclass never equals an
        // AreaSegment.
        if(!obj.getClass().equals(this.getClass())) {
            return false;
        }

        final AreaSegment that = (AreaSegment) obj;
        return that.p1.equals(this.p1) && that.p2.equals(this.p2);
    }

    @Override
    public String toString() {
        return "<" + p1 + ", " + p2 + ">";
    }


}
