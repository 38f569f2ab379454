/*
 * Fits a cubic through each pair of neighbouring points so that values and first and second
 * derivatives join smoothly, with zero second derivative at both ends. Either constructor hands
 * the points to the base class and then builds the per-segment coefficient arrays. getValue reads
 * those arrays at the position getIndex gives for x, and clamps to the end y-values outside the
 * range.
 */
package com.sellenia.math.curve;

import com.sellenia.geometry.Point;

import java.util.LinkedList;

public class NaturalCubicSpline extends GeneralCurve {

    /**
     *  Coefficients of the cubic polynomial for each segment.
     */
    double [] a;
    double [] b;
    double [] c;
    double [] d;

    public NaturalCubicSpline(double [] x_values, double [] y_values) {
        super(x_values, y_values);
        initSpline2();
    }

    public NaturalCubicSpline(LinkedList<Point> points) {
        super(points);
        initSpline2();
    }

    private void initSpline() {
        int sz = x_values.length -1;

        a = new double [sz+1];
        b = new double [sz+1];
        c = new double [sz+1];
        d = new double [sz+1];

        double [] h = new double [sz+1]; // step
        double [] l = new double [sz+1];
        double [] u = new double [sz+1];
        double [] z = new double [sz+1];

        for(int i = 0; i < sz; i++) {
            h[i] = x_values[i+1] - x_values[i];
        }

        a[0] = y_values[0];

        for(int i = 1; i < sz; i++) {
            a[i] = (3.0/h[i])*(y_values[i+1]-y_values[i]) - (3.0/h[i-1])*(y_values[i]-y_values[i-1]);
        }

        l[0] = 1.0;
        u[0] = 0.0;
        z[0] = 0.0;

        for(int i = 1; i < sz; i++) {
            l[i] = 2.0*(x_values[i+1] - x_values[i-1]) - h[i-1]*u[i-1];
            u[i] = h[i] / l[i];
            z[i] = (y_values[i] - h[i-1]*z[i-1]) / l[i];
        }

        l[sz] = 1.0;
        z[sz] = 0.0;
        c[sz] = 0.0;
        a[sz] = 0.0;

        for(int i = sz-1; i >= 0; i--) {
            c[i] = z[i] - u[i]*c[i+1];
            b[i] = (y_values[i+1]-y_values[i])/h[i] - h[i]*(c[i+1]+2*c[i])/3.0;
            d[i] = (c[i+1] - c[i]) / (3.0*h[i]);
        }
    }

    /**
     * Solves for the first derivative D at each breakpoint, taking unit spacing between
     * neighbours, then writes each segment as a + b t + c t^2 + d t^3 for t in [0,1]. Needs at
     * least two y-values, since g[n-1] is read.
     */
    private void initSpline2() {
        int sz = y_values.length;
        int n = sz - 1;


        a = new double [sz];
        b = new double [sz];
        c = new double [sz];
        d = new double [sz];
        double [] g = new double[sz];
        double [] delta = new double[sz];
        double [] D1 = new double[sz];

        /*  We consider the first derivatives of the cubic polynomials P at the breakpoints, z0, z1, . . . , zn;
        that is, we set
        For each k = 0,1, . . . , n-1,
            (i)  Dk = P'(Yk),
            (ii) Dk+1 = P'(Yk+1)
        where the data points are (Zk,Yk), for k = 0,1, . . . , n.  */

        g[0] = 0.5;
        // Forward sweep of the tridiagonal system with diagonal 2, 4, ..., 4, 2 and ones beside
        // it; g[i] is the reciprocal of the eliminated pivot.
        for(int i = 1; i < n; i++) {
            g[i] = 1.0 / (4.0 - g[i-1]);
        }
        g[n] = 1.0 / (2.0 - g[n-1]);

        // Right-hand sides 3(y1-y0), 3(y[i+1]-y[i-1]) and 3(y[n]-y[n-1]) are eliminated in the
        // same sweep.
        delta[0] = 3 * (y_values[1] - y_values[0]) * g[0];
        for(int i = 1; i < n; i++) {
            delta[i] = (3* (y_values[i+1] - y_values[i-1]) - delta[i-1])*g[i];
        }
        delta[n] = (3* (y_values[n] - y_values[n-1]) - delta[n-1])*g[n];

        // Back substitution. Example y = 0,1,0 gives g = 0.5, 2/7, 7/12 and delta = 1.5, -3/7,
        // -1.5, so D = 1.5, 0, -1.5.
        D1[n] = delta[n];
        for(int i = n-1; i>=0; i--) {
            D1[i] = delta[i] - g[i] * D1[i+1];
        }

        // Hermite form matching y and D at t=0 and t=1; in the example segment 0 gets a=0, b=1.5,
        // c=0, d=-0.5, so P(1)=1. Entries at index n stay zero and getValue never reaches them.
        for(int i = 0; i < n; i++) {
            a[i] = y_values[i];
            b[i] = D1[i];
            c[i] = 3*(y_values[i+1] - y_values[i]) - 2*D1[i] - D1[i+1];
            d[i] = 2*(y_values[i] - y_values[i+1]) + D1[i] + D1[i+1];
        }
    }

    /**
     * Values outside the x range are clamped to the end y-values rather than extrapolated.
     */
    public double getValue(double x) {
        if (x <= getMinX()) {
            return y_values[0];
        }
        if (x >= getMaxX()) {
            return y_values[y_values.length-1];
        }
        double pos = getIndex(x);

        // The integer part picks the segment and the fraction t is the local parameter; the extra
        // check covers pos landing exactly on the last index.
        int i = (int) pos;
        if (i >= y_values.length - 1) {
            return y_values[y_values.length - 1];
        }
        double t = pos - i;

        return a[i] + t*b[i] + t*t*c[i] + t*t*t*d[i];
    }

}
