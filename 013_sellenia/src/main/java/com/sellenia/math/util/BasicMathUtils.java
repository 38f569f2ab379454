/*
 * Static numeric helpers for double arrays treated as vectors and for 2-D coordinates: lengths,
 * dot products, projections, angles, rotation and cross products. Also range tests, min/max,
 * clamping, normalization, entropy, factorial, modulo and rounding. Many vector methods take an
 * optional boolean mask "used": when it is non-null only flagged dimensions take part, and when
 * null all do. Loops run over the first array's length, so the other arrays must be at least as
 * long. Random vectors come from one shared generator with a fixed seed.
 */
package com.sellenia.math.util;

import com.sellenia.debug.Debug;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Random;

public class BasicMathUtils {
    
    
    /**
     * Fixed seed 23987 makes random vectors repeat from run to run, provided callers draw from
     * this shared, public generator in the same order.
     */
    public static Random random = new Random(23987);
    /**
     * Shared formatter used by format(double) and both printVector methods.
     */
    public static DecimalFormat format = Debug.getFormat(3);
    
    
    public static String format (double val) {
        return format.format(val);
    }
    
    
    /**
     * Intervals are closed, so touching ends count as overlapping: [0,2] and [2,5] overlap.
     */
    public static boolean rangesOverlap
    (double min1, double max1, double min2, double max2) {
        if (max1 < min2) return false;
        if (min1 > max2) return false;
        return true;
    }
    
    public static boolean isBetween(double val, double min, double max) {
        return val >= min && val <= max;
    }
    
    
    public static boolean isBetween(int val, int min, int max) {
        return val >= min && val <= max;
    }
    
    
    /**
     * row must hold at least one element; an empty array throws ArrayIndexOutOfBoundsException on
     * row[0].
     */
    public static int minimum(int[] row) {
        int val = row[0];
        for (int i=1; i<row.length; i++) {
            val = Math.min(row[i], val);
        }
        return val;
    }
    
    public static int maximum(int[] row) {
        int val = row[0];
        for (int i=1; i<row.length; i++) {
            val = Math.max(row[i], val);
        }
        return val;
    }
    
    
    /**
     * NaN entries are skipped; an empty or all-NaN array returns NaN.
     */
    public static double minimum(double[] row) {
        double min = Double.NaN;
        for (int i=0; i<row.length; i++) {
            if (!Double.isNaN(row[i])) {
                if (Double.isNaN(min) || min > row[i]) {
                    min = row[i];
                }
            }
        }
        return min;
    }
    
    
    public static double maximum(double[] row) {
        double max = Double.NaN;
        for (int i=0; i<row.length; i++) {
            if (!Double.isNaN(row[i])) {
                if (Double.isNaN(max) || max < row[i]) {
                    max = row[i];
                }
            }
        }
        return max;
    }
    
    
    public static double distance(double[] a, double[] b) {
        double sum = 0.0;
        for (int i=0; i<a.length; i++) {
            double d = a[i] - b[i];
            sum += d * d;
        }
        return Math.sqrt(sum);
    }
    
    
    
    /**
     * Dimensions where either value is NaN add nothing, so missing data shrinks the distance
     * instead of making it NaN.
     */
    public static double knownDistance(double[] a, double[] b) {
        double sum = 0.0;
        for (int i=0; i<a.length; i++) {
            if (!Double.isNaN(a[i]) && !Double.isNaN(b[i])) {
                double d = a[i] - b[i];
                sum += d * d;
            }
        }
        return Math.sqrt(sum);
    }
    
    
    public static double[] createRandomVector(int dims) {
        return createRandomVector(new double[dims]);
    }
    
    
    public static double[] createRandomVector(double[] vec) {
        for (int i=0; i<vec.length; i++) {
            // Each component is uniform in [-1, 1).
            vec[i] = random.nextDouble() * 2 - 1;
        }
        return vec;
    }
    
    
    /**
     * Scales the vector in place so its masked length equals len, and zeroes unmasked dimensions.
     * A length of 5 with len 1 gives w = 5, and each entry is divided by 5. A zero vector is left
     * untouched because w is not positive.
     */
    public static void setVectorLength(double[] vec, double len, boolean[] used) {
        double w = getVectorLength(vec, used) / len;
        if (w > 0) {
            for (int i=0; i<vec.length; i++) {
                if (used != null && !used[i]) {
                    vec[i] = 0.0;
                } else {
                    vec[i] /= w;
                }
            }
        }
    }
    
    
    public static void setVectorLength(double[] vec, double len) {
        setVectorLength(vec, len, null);
    }
    
    
    public static double getVectorLength(double[] vec) {
        return getVectorLength(vec, null);
    }
    
    
    public static double getVectorLength(double[] vec, boolean[] used) {
        double sum = 0.0;
        for (int i=0; i<vec.length; i++) {
            if (used == null || used[i]) {
                sum += vec[i]*vec[i];
            }
        }
        return Math.sqrt(sum);
    }
    
    
    public static double getVectorLength(double vx, double vy) {
        return Math.sqrt(vx*vx + vy*vy);
    }
    
    
    public static double dotProduct(double[] v1, double[] v2) {
        return dotProduct(v1, v2, null);
    }
    
    
    public static double dotProduct(double x1, double y1,
    double x2, double y2) {
        return x1*x2 + y1*y2;
    }
    
    
    
    public static double dotProduct(double[] v1, double[] v2, boolean[] used) {
        double sum = 0.0;
        for (int i=0; i<v1.length; i++) {
            if (used == null || used[i]) {
                sum += v1[i] * v2[i];
            }
        }
        return sum;
    }
    
    
    /**
     * Returns the scalar coefficient of b in the projection of a onto b. A zero b gives NaN or
     * infinity.
     */
    public static double getProjection(double[] a, double[] b, boolean[] used) {
        double ab = dotProduct(a, b, used);
        double bb = dotProduct(b, b, used);
        return ab/bb;
    }
    
    
    public static double getProjectionLength(
    double ax, double ay, double bx, double by) {
        double ab = dotProduct(ax, ay, bx, by);
        double bb = dotProduct(bx, by, bx, by);
        double proj = ab / bb;
        // proj·|b| equals a·b/|b|, the signed length of a along b. For a = (3,4) and b = (2,0)
        // that is 6/2 = 3.
        return proj * Math.sqrt(bb);
    }
    
    
    /**
     * The result spans every dimension of b, including masked-out ones; only the coefficient uses
     * the mask.
     */
    public static double[] projectToVector(double[] a, double[] b, boolean[] used) {
        double w = getProjection(a, b, used);
        double[] vec = new double[b.length];
        for (int i=0; i<vec.length; i++) {
            vec[i] = b[i] * w;
        }
        return vec;
    }
    
    
    public static double[] projectToPlane
    (double[] vec, double[] normal, boolean[] used) {
        
        double 
        ab = dotProduct(vec, normal, used),
        bb;
        // A zero dot product means vec has no component along the normal. The same array is
        // returned, not a copy, which also avoids 0/0 for a zero normal.
        if (ab == 0) {
            // perhaps normal is empty (but not null)
            return vec;
        }
        bb = dotProduct(normal, normal, used);
        double verDist = ab/bb;
        double[] onPlane = new double[vec.length];
        for (int i=0; i<vec.length; i++) {
            // Subtracts vec's component along the normal, leaving the part lying in the plane.
            onPlane[i] = vec[i] - verDist * normal[i];
        }
        return onPlane;
    }
    
    
    
    
    public static double getVectorAngle(double[] v1, double[] v2) {
        return getVectorAngle(v1, v2, null);
    }
    
    
    public static double getVectorAngle(double[] v1, double[] v2, boolean[] used) {
        // The cosine is clamped to [-1,1] so rounding error cannot push acos to NaN. A zero-length
        // vector still yields NaN.
        return Math.acos(Math.max(-1, Math.min(1,
        dotProduct(v1, v2, used)
        / (getVectorLength(v1, used) * getVectorLength(v2, used)))));
    }
    
    
    public static double getSignedVectorAngle(
    double ax, double ay, double bx, double by) {
        double ab = dotProduct(ax, ay, bx, by);
        double aLen = getVectorLength(ax, ay);
        double bLen = getVectorLength(bx, by);
        double rad = Math.acos(Math.max(-1, Math.min(1, ab/(aLen * bLen))));
        // The sign comes from the 2-D cross product: for a = (1,0) and b = (0,1), 1·1 > 0·0 gives
        // +π/2. Collinear vectors get sign -1.
        double sgn = (ax*by > bx*ay) ? 1.0 : -1.0;
        return sgn * rad;
    }
    
    
    public static double[] rotateVector(double[] vec, double[] axis, double angle) {
        int dim = vec.length;
        double
            vecLen = getVectorLength(vec, null),
            axisLen = getVectorLength(axis, null);
        
        // n is the part of vec perpendicular to axis, rescaled to vec's own length.
        double proj = getProjection(vec, axis, null);
        
        double[] n = new double[vec.length];
        for (int i=0; i<n.length; i++) {
            n[i] = vec[i] - proj * axis[i];
        }
        
        setVectorLength(n, vecLen);
        
        
        // Here s holds the cosine and c the sine. The result is n·cos(angle) plus axis (scaled to
        // vec's length)·sin(angle). Angle 0 returns n, and π/2 returns the scaled axis.
        double 
        s = Math.cos(angle),
        c = Math.sin(angle);
        
        double[] rotated = new double[dim];
        for (int i=0; i<dim; i++) {
            rotated[i] = axis[i] * vecLen/axisLen * c + n[i] * s;
        }
        return rotated;
    }
    
    
    
    
    
    
    
    public static void printVector(double[] vec, String name) {
        System.err.print(name+":");
        for (int i=0; i<vec.length; i++) {
            System.err.print(" " + format.format(vec[i]));
        }
        System.err.println();
    }
    
    public static void printVector(double[] vec, PrintStream out) {
        for (int i=0; i<vec.length; i++) {
            if (i > 0) out.print("\t");
            out.print(format.format(vec[i]));
        }
        out.println();
    }
    
    
    /**
     * Cyclic form c[i] = a[i+1]b[i+2] − a[i−1]b[i−2]. For length 3, i = 0 gives a1·b2 − a2·b1,
     * matching the usual 3-D cross product.
     */
    public static double[] crossProduct(double[] a, double[] b) {
        int n = a.length;
        double[] c = new double[n];
        for (int i=0; i<n; i++) {
            c[i] = a[(i+1)%n] * b[(i+2)%n] 
                - a[(i-1+n)%n] * b[(i-2+n)%n];
        }
        return c;
    }
    
    
    /**
     * The negated middle term equals a2·b0 − a0·b2.
     */
    public static double[] crossProduct3(double[] a, double[] b) {
        return new double[]{
            a[1]*b[2] - a[2]*b[1],
            -(a[0]*b[2] - a[2]*b[0]),
            a[0]*b[1] - a[1]*b[0],
        };
    }
    
    
    public static double distance
    (double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }
    
    
    
    public static double[] createVector(double[] from, double[] to) {
        // Asserts run only when the JVM has assertions enabled; otherwise mismatched lengths fail
        // by index or are silently truncated.
        assert from != null && to != null && from.length == to.length;
        
        double[] vec = new double[from.length];
        for (int i=0; i<vec.length; i++) {
            vec[i] = to[i] - from[i];
        }
        return vec;
    }
    
    
    public static double[] multiplyVector(double[] vec, double w) {
        assert vec != null;
        
        double[] v = new double[vec.length];
        for (int i=0; i<vec.length; i++) {
            v[i] = vec[i] * w;
        }
        return v;
    }
    
    
    public static double limit(double x, double min, double max) {
        return Math.max(min, Math.min(max, x));
    }
    
    
    public static int limitInt(int x, int min, int max) {
        return Math.max(min, Math.min(max, x));
    }
    
    
    /**
     * Perpendicular distance from the point to the line through the origin along normal, using the
     * residual after projection.
     */
    public static double getDistanceFromLine(double[] sigs, double[] normal) {
        double proj = getProjection(sigs, normal, null);
        double d2sum = 0.0;
        for (int i=0; i<sigs.length; i++) {
            double d = sigs[i] - normal[i] * proj;
            d2sum += d*d;
        }
        return Math.sqrt(d2sum);
    }
    
    
    /**
     * Scales in place to sum 1, so {1,3} becomes {0.25, 0.75}. A zero or negative sum leaves the
     * array unchanged.
     */
    public static void normalize(double[] probs) {
        double sum = 0.0;
        for (int i=0; i<probs.length; i++) {
            sum += probs[i];
        }
        if (sum > 0) {
            for (int i=0; i<probs.length; i++) {
                probs[i] /= sum;
            }
        }
    }
    
    
    
    public final static double LN2 = Math.log(2.0);
    public final static double PI2 = 2 * Math.PI;
    
    
    
    public static double log2(double x) {
        return Math.log(x) / LN2;
    }
    
    
    
    /**
     * Shannon entropy in bits; zero entries are skipped. {0.5, 0.5} gives 1.0.
     */
    public static double getEntropy(double[] probs) {
        double sum = 0.0;
        for (int i=0; i<probs.length; i++) {
            if (probs[i] > 0) {
                sum += probs[i] * log2(1/probs[i]);
            }
        }
        return sum;
    }
    
    
    
    /**
     * Returns n! as a long; n ≤ 1 gives 1, and the result overflows once n exceeds 20.
     */
    public static long kertoma(int n) {
        long k = 1;
        for (int i = 2; i <= n; i++) {
            k *= i;
        }
        return k;
    }
    
    // modulo, like "10 mod 5" always positive...
    public static int mod(int x, int n) {
        // mod(-3, 5) = ((-3 % 5) + 5) % 5 = (-3 + 5) % 5 = 2.
        return ((x % n) + n) % n;
    }
    
    public static double roundValue(double value){
    	// BigDecimal cannot hold infinities or NaN, so they are returned unchanged.
    	if(Double.isInfinite(value) || Double.isNaN(value)){
    		return value;
    	}
    	// new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below
    	// itself, rounds to 2.67 rather than 2.68.
    	BigDecimal tempDecimal = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
    	return tempDecimal.doubleValue();
    }
    
}
