/*
 * Immutable 2D vector arithmetic in which every operation returns a new instance, plus angle and
 * decomposition helpers. Angles come from the dot-product cosine, and the signed angle adds a side
 * sign taken from the normal vector; zero and parallel tests use a 0.0001 tolerance, while equals
 * compares coordinates exactly.
 */
package com.sellenia.commons.math;

/**
 * A class defining an immutable 2D vector providing size as well as direction
 * information.
 */
public class Vector2D {
    private static final double DOUBLE_DELTA = 0.0001d;

    public static final Vector2D ZERO = new Vector2D(0, 0);

    private final double x;
    private final double y;

    /**
     * From (1,2) to (4,6) this gives (3,4), of length 5.
     */
    public static Vector2D fromTo(Vector2D from, Vector2D to) {
        return to.minus(from);
    }

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double dotProduct(Vector2D other) {
        return this.x * other.x + this.y * other.y;
    }

    public Vector2D multiply(double s) {
        return new Vector2D(this.x * s, this.y * s);
    }

    public Vector2D plus(Vector2D other) {
        return new Vector2D(this.x + other.x, this.y + other.y);
    }

    public Vector2D minus(Vector2D other) {
        return new Vector2D(this.x - other.x, this.y - other.y);
    }

    public double getLength() {
        return Math.sqrt(this.x * this.x + this.y * this.y);
    }

    public double calculateSignedAngle(Vector2D other) {
        return calculateSide(other) * calculateUnsignedAngle(other);
    }

    public double calculateUnsignedAngle(Vector2D other) {
        // Clamping keeps rounding error from pushing the cosine just past ±1, where acos would
        // return NaN; a zero-length vector still yields NaN through division by zero.
        return Math.acos(Math.max(-1, Math.min(1, calculateCosOfAngle(other))));
    }

    private double calculateCosOfAngle(Vector2D other) {
        return dotProduct(other) / (getLength() * other.getLength());
    }

    private double calculateSide(Vector2D other) {
        double s;
        // Divides by the normal's larger-magnitude component so the divisor is not zero; s is the
        // perpendicular part of other over the normal, so for this (1,0) and other (0,-1) s is -1
        // and the signed angle is -π/2.
        if (Math.abs(this.x) < Math.abs(this.y))
            s = (other.x - calculateProjectionVector(other).x)
                / calculateNormalVector().x;
        else
            s = (other.y - calculateProjectionVector(other).y)
                / calculateNormalVector().y;

        if (s != 0.d)
            return Math.signum(s);

        // Collinear vectors give an s of zero and count as the positive side.
        return 1.d;
    }

    public Vector2D calculateNormalVector() {
        return new Vector2D(-this.y, this.x);
    }

    public Vector2D calculateProjectionVector(Vector2D other) {
        if (isZero())
            return this;

        if (other.isZero())
            return other;

        // The projection length equals the dot product over this length, so dividing by this
        // length once more gives the factor that scales this onto other's projection.
        return multiply(calculateProjectionVectorLength(other) / getLength());
    }

    public double calculateProjectionVectorLength(Vector2D other) {
        return other.getLength() * calculateCosOfAngle(other);
    }

    public Vector2D toUnitVector() {
        return multiply(1 / getLength());
    }

    public Vector2D toLength(double length) {
        if (isZero())
            return this;

        return multiply(length / getLength());
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public Vector2D invert() {
        return multiply(-1);
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!obj.getClass().equals(getClass()))
            return false;

        Vector2D that = (Vector2D) obj;
        return that.x == this.x && that.y == this.y;
    }

    protected boolean isParallel(Vector2D v) {
        double angle = calculateUnsignedAngle(v);
        if (angle < DOUBLE_DELTA)
            return true;

        if (Math.abs(angle - Math.PI) < DOUBLE_DELTA)
            return true;

        return false;
    }

    protected boolean isZero() {
        return Math.abs(this.x) < DOUBLE_DELTA && Math.abs(this.y) < DOUBLE_DELTA;
    }

    public double[] coefficientsWithBasisVectors(Vector2D u, Vector2D v) {
        // A zero vector yields a NaN angle, so the parallel test fails and the zero test below
        // throws instead.
        if (u.isParallel(v))
            throw new IllegalArgumentException("base vectors may not be parallel");

        if (u.isZero() || v.isZero())
            throw new IllegalArgumentException("base vectors may not be zero vectors");

        // Swapping guarantees u.x is non-zero for the divisions below.
        if (u.x == 0.d) {
            double[] reversed = coefficientsWithBasisVectors(v, u);
            return new double[] { reversed[1], reversed[0] };
        }

        if (v.x == 0.d) {
            double a = this.x / u.x;
            double b = (this.y - a * u.y) / v.y;
            return new double[] { a, b };
        }

        if (v.y == 0.d) {
            double a = this.y / u.y;
            double b = (this.x - a * u.x) / v.x;
            return new double[] { a, b };
        }

        // Cramer's rule; for this (3,5), u (1,1) and v (1,-1), a is -8/-2 = 4 and b is (5-4)/-1 =
        // -1, and 4u - v gives (3,5).
        double a = (this.x * v.y - this.y * v.x) / (u.x * v.y - u.y * v.x);
        double b = (this.y - a * u.y) / v.y;
        return new double[] { a, b };
    }

    @Override
    public String toString() {
        return "Vector2D(" + this.x + "," + this.y + ")";
    }

}
