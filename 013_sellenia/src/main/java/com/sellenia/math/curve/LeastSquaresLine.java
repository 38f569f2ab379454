package com.sellenia.math.curve;

import java.io.PrintStream;
import java.util.Random;

/**
 * A linear least-squares estimator for (slope,shift)
 * parameters of a line y = (x * slope) + shift from (x,y)
 * points.
 *
 */
public class LeastSquaresLine {

    /**
     * Sum of observed x-values.
     */
    double xSum;

    /**
     * Sum of observed y-values.
     */
    double ySum;

    /**
     * Sum of squares of x-values.
     */
    double xSqrSum;

    /**
     * Sum of product x-values with y-values.
     */
    double prodSum;

    /**
     * Accumulator for observations.
     */
    double observations;

    /**
     * Minimum observed x-value.
     */
    double min;

    /**
     * Maximum observed x-value.
     */
    double max;

    /**
     * Boolean flag indicating if previously calculated
     * slope value is still valid because there's been no
     * updates after that.
     */
    boolean isSlopeCached;

    /**
     * Boolean flag indicating if previously calculated
     * shift value is still valid because there's been no
     * updates after that.
     */
    boolean isShiftCached;

    /**
     * Cached slope-value.
     */
    double slope;

    /**
     * Cached shift-value.
     */
    double shift;

    /**
     * Construct an instance.
     *
     */
    public LeastSquaresLine() {
        reset();
    }

    /**
     * Reset estimator so that it can be reused from scratch.
     *
     */
    public void reset() {
        xSum = 0.0;
        ySum = 0.0;
        xSqrSum = 0.0;
        prodSum = 0.0;
        observations = 0.0;
        // NaN marks "no x seen yet"; update() replaces it with the first accepted x.
        min = Double.NaN;
        max = Double.NaN;
        isSlopeCached = false;
        isShiftCached = false;
    }

    /**
     * Update sums using a new observed (x,y)-pair.
     *
     * @param x the x-value
     * @param y the y-value
     */
    public void update(double x, double y) {
        // Rejecting NaN pairs before clearing the cache keeps cached slope/shift valid, since
        // nothing changed.
        if ((Double.isNaN(x)) ||
            (Double.isNaN(y))) {
            // We do not save NaNs
            return;
        }
        // We are touched, forget about any cached slope/shift-values.
        isSlopeCached = false;
        isShiftCached = false;

        xSum += x;
        ySum += y;
        xSqrSum += (x * x);
        prodSum += (x * y);
        observations += 1;
        // The NaN test is required because every comparison with NaN is false, so min would
        // otherwise stay NaN forever.
        if ((min > x) ||
            (Double.isNaN(min))) {
            min = x;
        }
        if ((max < x) ||
            (Double.isNaN(max))) {
            max = x;
        }
    }

    /**
     * Get the best-guess for the slope, based on applying the estimator
     * for all currently observed (x,y)-pairs.
     *
     * @return the slope
     */
    public double getSlope() {
        if (isSlopeCached) {
            return slope;
        }
        // slope = (n*Sxy - Sx*Sy) / (n*Sxx - Sx^2). Points (0,1),(1,3) give (6-4)/(2-1) = 2. With
        // no observations, one observation or all x equal, the denominator is zero and the double
        // division yields NaN or infinity rather than throwing.
        double a = (observations * prodSum) - (xSum * ySum);
        double b = (observations * xSqrSum) - (xSum * xSum);
        slope = a / b;
        isSlopeCached = true;
        return slope;
    }

    /**
     * Get the best-guess for the shift, based on applying the estimator
     * for all currently observed (x,y)-pairs.
     *
     * @return the shift
     */
    public double getShift() {
        if (isShiftCached) {
            return shift;
        }
        // shift = (Sy*Sxx - Sx*Sxy) / (n*Sxx - Sx^2), sharing the slope's denominator. Points
        // (0,1),(1,3) give (4-3)/1 = 1.
        double a = (ySum * xSqrSum) - (xSum * prodSum);
        double b = (observations * xSqrSum) - (xSum * xSum);
        shift = a / b;
        isShiftCached = true;
        return shift;
    }

    /**
     * Dump gnuplot compatible printout of the line estimated
     * from currently observed (x,y)-pairs (the min max values only,
     * not all observations).
     *
     */
    public void doGnuplot(PrintStream pStream) {
        // With no observations min and max are NaN, so NaN is printed.
        double y1 = (getSlope() * min) + getShift();
        double y2 = (getSlope() * max) + getShift();
        pStream.println(min + " " + y1 + "\n" + max + " " + y2);
    }

    /**
     * Simple testing.
     */
    public static void main(String [] args) {
        Random r = new Random();
        double slope = 15.0;
        double shift = -7.0;
        LeastSquaresLine machine = new LeastSquaresLine();

        for (int x = 0; x < 100; x++) {
            // Calculate exact value.
            double y = x * slope + shift;
            // Add abs(error) <= 1.0
            double noise = r.nextDouble();
            // Noise stays within +/-1, so the printed estimates should land close to 15 and -7.
            y += ((r.nextBoolean()) ? noise : -noise);

            machine.update(x, y);
        }
        System.err.println("slope=" + machine.getSlope() + " , shift=" + machine.getShift());
    }


}
