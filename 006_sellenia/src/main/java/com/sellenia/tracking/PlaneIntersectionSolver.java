/*
 * Intersects the segment from rayStart to rayEnd with the plane through three points, using the
 * four-by-four determinant form of the line-plane intersection. solveIntersection first fills the
 * two matrices and takes det2 to detect a segment parallel to the plane. Otherwise det1 gives the
 * line parameter, and the point is kept only if isWithinBox finds it inside the box spanned by the
 * two ends; every other outcome fills result with NaN. The two matrices are instance state that
 * each call rewrites, so one solver must not serve two calls at once.
 */
package com.sellenia.tracking;

import java.util.Arrays;

public class PlaneIntersectionSolver {
    /**
     * The set calls in solveIntersection fill twelve entries, all with second index 1 to 3, so the
     * other four entries keep their values from this data; mat2 differs from mat1 only by a 0 in
     * place of the last 1.
     */
    private Matrix mat1 = new Matrix(4, 4, new double[] { 1, 1, 1, 1,
            Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
            Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
            Double.NaN, Double.NaN });

    private Matrix mat2 = new Matrix(4, 4, new double[] { 1, 1, 1, 0,
            Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
            Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
            Double.NaN, Double.NaN });

    /**
     * The axes are tested in turn and the first one outside stops the check; for a point already
     * on the line through both corners, this amounts to lying on the segment between them.
     */
    public static boolean isWithinBox(double[] minCorner, double[] maxCorner,
            double x, double y, double z) {
        if (!isWithinAxis(minCorner, maxCorner, x, 0)) {
            return false;
        }
        if (!isWithinAxis(minCorner, maxCorner, y, 1)) {
            return false;
        }
        if (!isWithinAxis(minCorner, maxCorner, z, 2)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts the corners in either order and widens the range by 1e-5 at both ends; for example,
     * min 5 and max 2 take the second test, and 2.00001 passes it.
     */
    private static boolean isWithinAxis(double[] minCorner, double[] maxCorner,
            double value, int axis) {
        if (minCorner[axis] <= maxCorner[axis]) {
            if (minCorner[axis] - 1.0E-5D <= value
                    && value <= maxCorner[axis] + 1.0E-5D) {
                return true;
            }
            return false;
        }
        if (maxCorner[axis] - 1.0E-5D <= value && value <= minCorner[axis] + 1.0E-5D) {
            return true;
        }
        return false;
    }

    public void solveIntersection(double[] rayStart, double[] rayEnd,
            double[][] basisVectors, double[] result) {
        this.mat1.set(0, 1, basisVectors[0][0]);
        this.mat1.set(1, 1, basisVectors[1][0]);
        this.mat1.set(2, 1, basisVectors[2][0]);
        this.mat1.set(3, 1, rayStart[0]);
        this.mat1.set(0, 2, basisVectors[0][1]);
        this.mat1.set(1, 2, basisVectors[1][1]);
        this.mat1.set(2, 2, basisVectors[2][1]);
        this.mat1.set(3, 2, rayStart[1]);
        this.mat1.set(0, 3, basisVectors[0][2]);
        this.mat1.set(1, 3, basisVectors[1][2]);
        this.mat1.set(2, 3, basisVectors[2][2]);
        this.mat1.set(3, 3, rayStart[2]);

        this.mat2.set(0, 1, basisVectors[0][0]);
        this.mat2.set(1, 1, basisVectors[1][0]);
        this.mat2.set(2, 1, basisVectors[2][0]);
        this.mat2.set(3, 1, rayStart[0] - rayEnd[0]);
        this.mat2.set(0, 2, basisVectors[0][1]);
        this.mat2.set(1, 2, basisVectors[1][1]);
        this.mat2.set(2, 2, basisVectors[2][1]);
        this.mat2.set(3, 2, rayStart[1] - rayEnd[1]);
        this.mat2.set(0, 3, basisVectors[0][2]);
        this.mat2.set(1, 3, basisVectors[1][2]);
        this.mat2.set(2, 3, basisVectors[2][2]);
        this.mat2.set(3, 3, rayStart[2] - rayEnd[2]);
        // A determinant smaller than 1e-5 in size means the segment direction is (nearly) parallel
        // to the plane, so there is no single crossing.
        double det2 = this.mat2.determinant();
        if (Math.abs(det2) < 1.0E-5D) {
            // Fills the whole result array, including any slots past index 2.
            Arrays.fill(result, Double.NaN);
        } else {
            double det1 = this.mat1.determinant();
            // The point is rayStart minus t times (rayEnd - rayStart), so t is minus the fraction
            // along the segment: a z running from 1 to -1 crosses z=0 at t=-0.5, since 1 -
            // (-2)(-0.5) = 0.
            double t = -det1 / det2;
            double ix = rayStart[0] - (rayEnd[0] - rayStart[0]) * t;
            double iy = rayStart[1] - (rayEnd[1] - rayStart[1]) * t;
            double iz = rayStart[2] - (rayEnd[2] - rayStart[2]) * t;
            if (isWithinBox(rayStart, rayEnd, ix, iy, iz)) {
                result[0] = ix;
                result[1] = iy;
                result[2] = iz;
            } else {
                Arrays.fill(result, Double.NaN);
            }
        }
    }
}
