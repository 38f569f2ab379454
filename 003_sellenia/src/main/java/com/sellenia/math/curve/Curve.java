/*
 * Represents a sampled function as an array of y values whose x positions come from getNthX and
 * getIndex, which in this class are simply the array index. It offers linear interpolation,
 * trapezoid integration, inverse lookup, line simplification and pointwise arithmetic over those
 * samples. Most operations read samples through getNthX, getNthY, getValue and getIndex and return
 * new GeneralCurve objects built from x and y lists; within this class the y array is written only
 * by multiply, which normalize also uses. A second group of methods treats a curve as cumulative:
 * makeIntegral and fromNodes build rising step curves, fromIntegral and toHistogram turn slopes
 * back into densities, and combineIntegral blends two such curves by matching x at equal fractions
 * of their final heights. The is_integral flag only records that a curve is cumulative, and the
 * firstLess/firstGreater searches throw ArrayIndexOutOfBoundsException when no crossing is found.
 */
package com.sellenia.math.curve;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.math.probability.Histogram;
import com.sellenia.util.text.TextUtil;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class Curve {

    /**
     * Sample values. The sample at index i sits at x = getNthX(i). The constructor stores the
     * caller's array without copying, and getValues returns this same array, so changes through
     * either side are shared.
     */
    protected double[] y_values;
    /**
     * Marks a curve as cumulative. The integral builders set it to true. Nothing in this class
     * reads it except isIntegral.
     */
    protected boolean is_integral;

    /**
     * Weighted sample used by fromNodes. Ordering compares value only, so nodes with equal values
     * compare as 0 whatever their weights, and Collections.sort keeps their relative order.
     */
    public static class Node implements Comparable {
        double value;
        double weight;

        public Node(double value, double weight) {
            this.value = value;
            this.weight = weight;
        }
        public double getValue() {
            return value;
        }
        public double getWeight() {
            return weight;
        }
        public int compareTo(Object obj) {
            Node n = (Node)obj;
            if (value < n.value) return -1;
            if (value > n.value) return 1;
            return 0;
        }
    }


    public Curve(double[] y_values) {
        this.y_values = y_values;
        is_integral = false;
    }
    
    public void setIntegral(boolean yes) {
        is_integral = yes;
    }
    public boolean isIntegral() {
        return is_integral;
    }
    

    public double getMinX() {
        return 0;
    }
    public double getMaxX() {
        return 0;
    }

    /**
     * Evaluates the curve at the x of the first smallest sample. Through getValue this clamps to
     * an end value when that x lies outside [getMinX, getMaxX].
     */
    public double getMinY() {
        return getValue(getMinimum());
    }
    public double getMaxY() {
        return getValue(getMaximum());
    }

    public double getStepX() {
        return 1.;
    }

    public double[] getValues() {
        return y_values;
    }
    public int size() {
        return y_values.length;
    }
    public double getNthX(int i) { 
        return i;
    }
    public double getNthY(int i) { 
        return y_values[i];
    }
    public double getIndex(double x) {
        return x;
    }

    /**
     * Outside [getMinX, getMaxX] the result is clamped to the first or last sample. Inside, it
     * interpolates linearly between the two samples around getIndex(x). Example: y = {2,4,8} and
     * pos 1.25 give i = 1 and over 0.25, so 4*0.75 + 8*0.25 = 5.
     */
    public double getValue(double x) {
        if (x <= getMinX())
            return y_values[0];
        if (x >= getMaxX())
            return y_values[y_values.length-1];
        double pos = getIndex(x);
        int i = (int)pos;
        // A position at or past the last index has no right neighbour, so the last sample is
        // returned instead of reading y_values[i+1].
        if (i >= y_values.length-1) 
            return y_values[y_values.length-1];
        double over = pos - i;
        return y_values[i]*(1-over) + y_values[i+1]*over;
    }

    /**
     * Inverse of getValue. Targets at or below the minimum return the x of the first smallest
     * sample, and targets at or above the maximum return the x of the first largest. Anything else
     * is resolved on the first segment, scanning left to right, whose ends bracket y.
     */
    public double getXValue(double y) {
        if (y <= getMinY()) {
            double smallestY = y_values[0];
            int indexOfSmallestY = 0;
            for (int i = 1; i < y_values.length; i++) {
                double yValue = y_values[i];
                if (yValue < smallestY) {
                    smallestY = yValue;
                    indexOfSmallestY = i;
                }
            }
            return getNthX(indexOfSmallestY);
        }
        if (y >= getMaxY()) {
            double largestY = y_values[0];
            int indexOfLargestY = 0;
            for (int i = 1; i < y_values.length; i++) {
                double yValue = y_values[i];
                if (yValue > largestY) {
                    largestY = yValue;
                    indexOfLargestY = i;
                }
            }
            return getNthX(indexOfLargestY);
        }
        double x1,x2,y1,y2;
        y1 = y_values[0];
        for (int i = 1; i < y_values.length; i++) {
            y2 = y_values[i];
            // Handles a rising segment. Example: y1 = 0, y2 = 10 and y = 4 give r = 0.4, so x lies
            // 40% of the way from x1 to x2. The next test handles falling segments the same way,
            // measured from y2.
            if (y1 <= y && y <= y2) {
                double r = (y - y1) / (y2 - y1);
                x1 = getNthX(i-1);
                x2 = getNthX(i);
                return x1 + (x2-x1) * r;
            }
            if (y2 <= y && y <= y1) {
                double r = (y - y2) / (y1 - y2);
                x1 = getNthX(i-1);
                x2 = getNthX(i);
                return x1 + (x2-x1) * r;
            }
            y1 = y2;
        }
        // should never get here !
        return Double.NaN;
    }

    /**
     * Signed trapezoid area of one straight segment. Area below zero counts as negative. A
     * zero-width segment returns 0, which avoids the division in the crossing case.
     */
    static double getIntegral(double x1, double y1, double x2, double y2) {
        if (x2 == x1)
            return 0.;
        if ((y1 >= 0) && (y2 >= 0))
            return (x2-x1)*(y1+y2)/2;
        if ((y1 <= 0) && (y2 <= 0))
            return -((x2-x1)*(-y1-y2)/2);
        // y1 and y2 have different signs ...
        // must find x0 at which y0 = 0 ...
        double x0 = x1 + (x2-x1)*(0-y1)/(y2-y1);
        return getIntegral(x1,y1,x0,0) + getIntegral(x0,0,x2,y2);
    }

    /**
     * Integrates the interpolated curve from x1 to x2. Outside [getMinX, getMaxX] the curve is
     * treated as constant at its end value. Inside, positions from getIndex are split into an
     * integer sample index and a fractional overhang, and the trapezoids are summed over partial
     * and whole segments.
     */
    public double integrate(double x1, double x2) {
        double p1, p2, val, y, sum = 0;
        if (x2 <= getMinX())
            return (x2-x1)*y_values[0];
        if (x1 >= getMaxX())
            return (x2-x1)*y_values[y_values.length-1];
        // The part of the range left of the data is added as a rectangle at the first value, and
        // the interior then starts at position 0.
        if (x1 < getMinX()) {
            val = (getMinX()-x1)*y_values[0];
            sum += val;
            p1 = 0;
        }
        else
            p1 = getIndex(x1);
        // The part of the range right of the data is added as a rectangle at the last value, and
        // the interior then ends at the last index.
        if (x2 >= getMaxX()) {
            val = (x2-getMaxX())*y_values[y_values.length-1];
            sum += val;
            p2 = y_values.length - 1;
        }
        else
            p2 = getIndex(x2);
        int i1 = (int)p1;
        int i2 = (int)p2;
        double over1 = p1 - i1;
        double over2 = p2 - i2;
        // Both ends fall in the same segment, so a single trapezoid between the two interpolated
        // heights covers the interior.
        if (i1 == i2)
        { 
            if (i1 < y_values.length-1) {
                double y1 = y_values[i1]*(1-over1) + y_values[i1+1]*over1;
                double y2 = y_values[i2]*(1-over2) + y_values[i2+1]*over2;
                val = getIntegral(Math.max(x1, getMinX()),y1,x2,y2);
                return sum + val;
            }
            else {// x1 is beyond last point
                y = y_values[i1];
                return y*(x2-x1);
            }
        }
        // else i1 != i2 ...
        if ((i1 < y_values.length-1) && (over1 > 0)) {
            y = y_values[i1]*(1-over1) + y_values[i1+1]*over1;
            val = getIntegral(x1,y,getNthX(i1+1),y_values[i1+1]);
            sum += val;
            i1++;
        }
        // A fractional end is integrated from sample i2 to x2. The loop stops at i2, so this
        // segment is not counted twice.
        if ((i2 < y_values.length-1) && (over2 > 0)) {
            y = y_values[i2]*(1-over2) + y_values[i2+1]*over2;
            val = getIntegral(getNthX(i2),y_values[i2],x2,y);
            sum += val;
        }
        for (int i = i1; i < i2; i++) {
            val = getIntegral(getNthX(i),y_values[i],getNthX(i+1),y_values[i+1]);
            sum += val;
        }
        return sum;
    }
    
    public double integrate() {
        return integrate(getMinX(), getMaxX());
    }
    
    /**
     * Scales every sample in place. Because the array is shared with the constructor's caller,
     * their array changes too.
     */
    public void multiply(double val) {
        for (int i = 0; i < y_values.length; i++)
            y_values[i] *= val;
    }
    
    /**
     * Rescales so that the integral over [getMinX, getMaxX] becomes 1. An integral of 0 makes 1/A
     * infinite, which turns the values into infinities or NaN.
     */
    public void normalize() {
        double A = integrate();
        multiply(1/A);
    }
    
    
    /**
     * Snapshots the current x and y of every sample into a new GeneralCurve. The result does not
     * share the y array with this curve.
     */
    public Curve copy() {
        double[] xlist = new double[size()];
        double[] ylist = new double[size()];
        for (int i = 0; i < xlist.length; i++) {
            xlist[i] = getNthX(i);
            ylist[i] = getNthY(i);
        }
        return new GeneralCurve(xlist, ylist);
    }

    /* Simplify a curve using the Ramer-Douglas-Peucker algorithm
       -- O(N^2) time in the worst case (when all points must be output)
       -- O(N logN) time in the average case
    */
    public Curve simplifyDP(double epsilon) {
        // Points are kept in index order: the first sample, then the points the recursive helper
        // keeps between the ends, then the last sample.
        LinkedList points = new LinkedList();
        points.addLast(new Point(getNthX(0),getNthY(0)));
        simplify(epsilon, 0, size()-1, points);
        points.addLast(new Point(getNthX(size()-1),getNthY(size()-1)));
        return new GeneralCurve(points);
    }
    
    /**
     * Greedy one-pass simplification. The chord from the anchor a is stretched to each later
     * sample b. As soon as any sample between them lies farther than epsilon from the chord (by
     * Edge.distance), the sample before b is output and becomes the new anchor.
     */
    public Curve simplify(double epsilon) {
        LinkedList points = new LinkedList();
        int a = 0; // index of first marked point
        int b; // index of second marked point
        double x1 = getNthX(a); // coordinates of first marked point
        double y1 = getNthY(a);
        Point c1 = new Point(x1,y1);
        Point c2 = new Point(x1,y1);
        Point c0 = new Point(0,0);
        points.addFirst(new Point(x1,y1));
        double prevx = x1;
        double prevy = x1;
        // The edge is built again whenever c1 or c2 moves.
        Edge edge = new Edge(c1,c2);
        for (b = a+1; b < size(); b++) {
            double x2 = getNthX(b); // coordinates of second marked point
            double y2 = getNthY(b);
            c2 = new Point(x2,y2); edge = new Edge(c1,c2);
            for (int i = a+1; i < b; i++) {
                double x0 = getNthX(i); // coordinates of an intermediate point
                double y0 = getNthY(i);
                c0 = new Point(x0,y0);
                double dist = edge.distance(c0);
                if (dist > epsilon) {
                    points.addLast(new Point(prevx,prevy));
                    x1 = prevx; // coordinates of first marked point
                    y1 = prevy;
                    c1 = new Point(x1,y1); edge = new Edge(c1,c2);
                    // The new anchor index is b-1, so the next chord starts at the point just
                    // emitted.
                    a = b-1;
                    break;
                }
            }
            prevx = x2;
            prevy = y2;
        }
        points.addLast(new Point(getNthX(size()-1),getNthY(size()-1)));
        return new GeneralCurve(points);
    }
    
    /**
     * Recursive step of simplifyDP. It finds the sample between a and b farthest from the chord
     * a–b. If that distance is at least epsilon, it recurses left, emits the split point and
     * recurses right, which appends kept points in increasing index order. Otherwise it emits
     * nothing.
     */
    int simplify(double epsilon, int a, int b, LinkedList points) {
        double x1 = getNthX(a); // coordinates of first marked point
        double y1 = getNthY(a);
        double x2 = getNthX(b); // coordinates of second marked point
        double y2 = getNthY(b);
        Edge edge = new Edge(new Point(x1,y1),new Point(x2,y2));
        double maxdist = 0;
        int c = 0;
        for (int i = a+1; i < b; i++) {
            double x0 = getNthX(i);
            double y0 = getNthY(i);
            Point c0 = new Point(x0,y0);
            double d = edge.distance(c0);
            if (d > maxdist) {
                maxdist = d;
                c = i;
            }
        }
        // With no sample strictly between a and b, maxdist stays 0. A positive epsilon then ends
        // the recursion here.
        if (maxdist < epsilon) return 0;
        int left = simplify(epsilon,a,c,points);
        points.addLast(new Point(getNthX(c),getNthY(c)));
        int right = simplify(epsilon,c,b,points);
        return right + left;
    }
    
    /**
     * Probe-based variant of simplify. The chord end c2 advances in fixed steps of 0.1 in x along
     * the interpolated curve, instead of jumping sample by sample. Samples that lie behind the
     * probe are checked against the chord from the current anchor.
     */
    public Curve simplify2(double epsilon) {
        LinkedList points = new LinkedList();
        int a = 1; // index of first marked point
        int b; // index of second marked point
        double x1 = getNthX(0); // coordinates of first marked point
        double y1 = getNthY(0);
        Point c1 = new Point(x1,y1);
        points.addFirst(new Point(x1,y1));
        double x0, y0;
        double xstep = 0.1;
        double x2 = getNthX(a) + xstep; // coordinates of second marked point
        double y2 = getValue(x2);
        double max_x = getMaxX();
        double prevx = x2;
        double prevy = y2;
        Point c2 = new Point(x2,y2);
        Point c0 = new Point(0,0);
        Edge edge = new Edge(c1,c2);
        while (x2 < max_x) {
            b = a;
            x0 = getNthX(b);
            y0 = getNthY(b);
            // Checks each sample whose x lies before the probe. If one lies too far from the
            // chord, the previous probe point is emitted and becomes the anchor, and a is moved
            // past every sample left of it.
            while (x0 < x2) {
                c0 = new Point(x0,y0);
                double dist = edge.distance(c0);
                if (dist > epsilon) {
                    points.addLast(new Point(prevx,prevy));
                    x1 = prevx; // coordinates of first marked point
                    y1 = prevy;
                    // The probe restarts at the new anchor, and the step below moves it 0.1
                    // forward.
                    x2 = x1; // coordinates of second marked point
                    c1 = new Point(x1,y1); edge = new Edge(c1,c2);
                    a++;
                    while (a < size() && getNthX(a) < x1) a++;
                    break;
                }
                b++;
                if (b >= size()) break;
                x0 = getNthX(b);
                y0 = getNthY(b);
            }
            prevx = x2;
            prevy = y2;
            x2 += xstep;
            y2 = getValue(x2);
            c2 = new Point(x2,y2); edge = new Edge(c1,c2);
        }
        points.addLast(new Point(getNthX(size()-1),getNthY(size()-1)));
        return new GeneralCurve(points);
    }
    
    /**
     * Builds the running integral as a curve with points at x1, at every sample strictly inside
     * (x1, x2), and at x2. Each point holds the area from x1 to it. Example: samples at 0..4 with
     * x1 = 0.5 and x2 = 3.5 give a = 1, b = 3 and sz = 5, so the points are at 0.5, 1, 2, 3 and
     * 3.5.
     */
    public Curve getIntegralFunction(double x1, double x2) {
        int a = 0;
        int b = size()-1;
        double sum;
        Curve icurve;
        try {
            // a becomes the first index with x greater than x1, and b the last index with x less
            // than x2. Any exception thrown during this search is printed together with the curve,
            // and null is returned.
            for (; getNthX(a) <= x1; a++) ;
            for (; getNthX(b) >= x2; b--) ;
        } catch (Exception e) {
            e.printStackTrace();
            print(System.err);
            return null;
        }
        // b-a+1 interior samples plus the two end points.
        int sz = b-a+3;
        double[] xlist = new double[sz];
        double[] ylist = new double[sz];
        xlist[0] = x1;
        ylist[0] = 0;
        sum = 0.;
        for (int i = 1, j = a; j <= b; i++, j++) {
            xlist[i] = getNthX(j);
            sum += integrate(xlist[i-1], xlist[i]);
            ylist[i] = sum;
        }
        xlist[sz-1] = x2;
        sum += integrate(xlist[sz-2], x2);
        ylist[sz-1] = sum;
        icurve = new GeneralCurve(xlist, ylist);
        icurve.setIntegral(true);
        return icurve;
    }
    
    public Curve getIntegralFunction() {
        return getIntegralFunction(getMinX(), getMaxX());
    }
    
    /**
     * Same bracketing as getIntegralFunction, but it accumulates point values instead of areas.
     * The first point holds getValue(x1) alone, while the running total that fills the later
     * points starts from 0. Example: values 1, 2, 3 at x1, one inner sample and x2 give y = 1, 2,
     * 5.
     */
    public Curve getSumFunction(double x1, double x2) {
        int a = 0;
        int b = size()-1;
        for (; getNthX(a) <= x1; a++) ;
        for (; getNthX(b) >= x2; b--) ;
        int sz = b-a+3;
        double[] xlist = new double[sz];
        double[] ylist = new double[sz];
        xlist[0] = x1;
        ylist[0] = getValue(x1);
        double sum = 0.;
        for (int i = 1, j = a; j <= b; i++, j++) {
            xlist[i] = getNthX(j);
            sum += getValue(xlist[i]);
            ylist[i] = sum;
        }
        xlist[sz-1] = x2;
        sum += getValue(x2);
        ylist[sz-1] = sum;
        return new GeneralCurve(xlist, ylist);
    }
    
    public Curve getSumFunction() {
        return getSumFunction(getMinX(), getMaxX());
    }
    
    /**
     * Reads the curve as cumulative and emits its slope per segment as histogram bins keyed by the
     * segment's left x. The first segment's rise is measured from 0, not from the first sample's
     * y. Zero-width segments are skipped, which avoids dividing by zero. A final bin of height 0
     * closes the last x.
     */
    public Histogram toHistogram() {
        Histogram histogram = new Histogram();
        double x1, x2, y1, y2, a;
        x2 = getNthX(0);
        y2 = 0;
        for (int i = 1; i < size(); i++) {
            x1 = x2;
            y1 = y2;
            x2 = getNthX(i);
            y2 = getNthY(i);
            if (x2 > x1) {
                a = (y2-y1)/(x2-x1);
                histogram.addBin(x1,a);
            }    
        }
        histogram.addBin(x2,0.0);
        return histogram;    
    }
    
    /**
     * Differentiates a cumulative curve. Since exact is false, there is one more output point than
     * input points. Each inner output point sits at the previous input x and holds the forward
     * slope, averaged with the backward slope once a strictly smaller earlier x exists. The last
     * point is set to 0. Opening the stream creates or truncates curve.txt in the working
     * directory, and failures to open it are ignored.
     */
    public static Curve fromIntegral(Curve curve) {
        boolean exact = false;
        Curve histogram;
        double x1 = 0;
        double x2 = 0;
        double x3 = 0;
        double y1 = 0;
        double y2 = 0;
        double y3 = 0;
        double y0 = 0;
        int sz = exact ? curve.size() : curve.size()+1;
        double[] xlist = new double[sz];
        double[] ylist = new double[sz];
        xlist[0] = curve.getNthX(0);
        ylist[0] = curve.getNthY(0);
        x3 = xlist[0];

        PrintStream debug = null;
        try {
            debug = new PrintStream(new FileOutputStream("curve.txt"));
        }
        catch (Exception ex) {
        }
        
        // y2 and y3 start at 0, so on the first pass the forward slope is measured from height 0
        // at the first input x.
        for (int i = 1; i < sz-1; i++) {
            x1 = x2;
            y1 = y2;
            x2 = x3;
            y2 = y3;
            x3 = curve.getNthX(i);
            y3 = curve.getNthY(i);
            if (exact) {
                xlist[i] = x3;
                ylist[i] = 2*(y3-y2)/(x3-x2) - ylist[i-1];
            }
            else {
                xlist[i] = x2;
                ylist[i] = (y3-y2)/(x3-x2);
                if (x2 > x1)
                    ylist[i] = (ylist[i] + (y2-y1)/(x2-x1))/2;
            }
        }
        xlist[sz-1] = x3;
        ylist[sz-1] = 0;
        histogram = new GeneralCurve(xlist, ylist); 
        return histogram;
    }

    /**
     * The caller's array is sorted in place. An empty array throws. The result is a step-shaped
     * cumulative count curve whose rises are centred half a unit around each distinct value.
     * Example: {3,3,5} gives (2.5,0),(3.5,2),(4.5,2),(5.5,3).
     */
    public static Curve makeIntegral(int[] values) {
        Curve icurve;

        // sort list of samples
        for (int i = 0; i < values.length-1; i++)
            for (int j = i+1; j < values.length; j++) {
                int val = values[j];
                if (val < values[i]) { 
                    // swap values[j] with values[i] ...
                    values[j] = values[i];
                    values[i] = val;
                }
            }

        // Writes each distinct value and its count, tab-separated, to hits.txt in the working
        // directory. If the file cannot be opened, writing is skipped.
        PrintStream out = null;
        try {
            out = new PrintStream(new FileOutputStream("hits.txt"));
        }
        catch (Exception ex) {
        }

        // count number of unique values and print to file
        int count = 1;
        int freq = 1;
        int prev = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] != prev) {
                if (out != null) out.println(prev+"\t"+freq);
                prev = values[i];
                freq = 1;
                count++;
            }
            else
                freq++;
        }
        if (out != null) out.println(prev+"\t"+freq);

        // create list of points
        LinkedList points = new LinkedList();
        int x1 = values[0];
        int y1 = 0;
        points.addLast(new Point(x1-0.5, y1));
        // y2 = i is the number of samples smaller than values[i], because the array is sorted.
        // Equal values add no point, so a run of repeats becomes one rise of its full size.
        for (int i = 1; i < values.length; i++) {
            int x2 = values[i];
            int y2 = i;
            if (x2 > x1) {
                // schedule step for next sample
                if (x2 > x1+1)
                    points.addLast(new Point(x1+0.5, y2));
                points.addLast(new Point(x2-0.5, y2));
            }
            x1 = x2;
            y1 = y2;
        }
        points.addLast(new Point(x1+0.5,values.length));

        // create integral from list of points
        icurve = new GeneralCurve(points);
        icurve.setIntegral(true);

        return icurve;
    }


    /**
     * Builds a normalised cumulative curve from weighted nodes. The caller's list is sorted in
     * place by value. Each distinct value ramps up over ±0.33 around it, and nodes with equal
     * values have their weights merged into one ramp. Example: (1,w1) and (2,w3) give 0.67→0,
     * 1.33→0.25, 1.67→0.25, 2.33→1.
     */
    public static Curve fromNodes(LinkedList nodes) {
        if (nodes.isEmpty())
            return null;
        
        // schedule node values (two points per node)
        LinkedList points;
        Iterator iter;
        Curve icurve, simpler;
        Node node;
        Point p;
        double x1, x2, y1, y2, epsilon;
        
        epsilon = 0.33;

        // sort list of nodes
        Collections.sort(nodes);
        
        points = new LinkedList();
        iter = nodes.iterator();
        node = (Node)iter.next();
        x1 = node.value;
        points.addLast(new Point(x1-epsilon, 0));
        y1 = node.weight;
        while (iter.hasNext()) {
            node = (Node)iter.next();
            x2 = node.value;
            y2 = y1 + node.weight;
            if (x2 > x1) {
                // schedule step for next sample
                points.addLast(new Point(x1+epsilon, y1));
                points.addLast(new Point(x2-epsilon, y1));
            }
            x1 = x2;
            y1 = y2;
        }
        // add last point
        points.addLast(new Point(x1+epsilon,y1));
        
        // normalize y-values
        ListIterator normalizer = points.listIterator();
        while (normalizer.hasNext()) {
            p = (Point)normalizer.next();
            normalizer.set(new Point(p.getX(), p.getY()/y1));
        }
        
        // create integral from list of points
        icurve = new GeneralCurve(points);
        simpler = icurve;
        simpler.setIntegral(true);
        return simpler;
    }

    /**
     * Sorts the caller's array in place through makeIntegral, then differentiates the step curve
     * with fromIntegral. An empty array throws in makeIntegral.
     */
    public static Curve fromSamples(int[] samples) {
        Curve gauss;
        Curve icurve = makeIntegral(samples);
        gauss = fromIntegral(icurve);
        return gauss;
    }
    
    /**
     * Scans the inclusive index range. Ties keep the first index. The x of that sample is
     * returned, not its y.
     */
    public double getLocalMinimum(int first, int last) {
        int x = first;
        double y = y_values[first];
        for (int i = first+1; i <= last; i++)
            if (y_values[i] < y) {
                y = y_values[i];
                x = i;
            }
        return getNthX(x);
    }
    
    public double getLocalMaximum(int first, int last) {
        int x = first;
        double y = y_values[first];
        for (int i = first+1; i <= last; i++)
            if (y_values[i] > y) {
                y = y_values[i];
                x = i;
            }
        return getNthX(x);
    }
    
    public double getMinimum() {
        return getLocalMinimum(0, y_values.length-1);
    }

    public double getMaximum() {
        return getLocalMaximum(0, y_values.length-1);
    }
    
    /**
     * Finds where the curve first drops below y_limit, starting at the sample at or after start_x
     * (the fractional index is rounded up). A negative start clamps to 0, but throws if the first
     * sample is already below the limit. If no later sample is below the limit, the scan runs off
     * the array and throws ArrayIndexOutOfBoundsException.
     */
    public double firstLess(double y_limit, double start_x)
    throws ArrayIndexOutOfBoundsException {
        double x0, x1, x2, pos;
        int i;
        x0 = getIndex(start_x);
        i  = (int)x0;
        if ((x0 - i) > 0)
            i++;
        if (i < 0) {
            if (y_values[0] < y_limit)
                throw new ArrayIndexOutOfBoundsException(i);
            i = 0;
        }
        while (y_values[i] >= y_limit) i++;
        if (i == 0) 
            return getMinX();
        // pos is the fraction of the drop still left at the crossing, so it weights x1. Example:
        // 10 → 4 with limit 6 gives pos = 1/3, placing x two thirds of the way from x1 to x2.
        pos = (y_limit - y_values[i])/(y_values[i-1] - y_values[i]);
        x1 = getNthX(i-1);
        x2 = getNthX(i);
        return x1*pos + x2*(1-pos);
    }
    /**
     * Mirror of firstLess for the first rise above y_limit, with the same start, clamping and
     * exception rules.
     */
    public double firstGreater(double y_limit, double start_x) 
    throws ArrayIndexOutOfBoundsException {
        double x0, x1, x2, pos;
        int i;
        x0 = getIndex(start_x);
        i  = (int)x0;
        if ((x0 - i) > 0)
            i++;
        if (i < 0) {
            if (y_values[0] > y_limit)
                throw new ArrayIndexOutOfBoundsException(i);
            i = 0;
        }
        while (y_values[i] <= y_limit) i++;
        if (i == 0) 
            return getMinX();
        // Example: 2 → 8 with limit 5 gives pos = 0.5, so the midpoint of x1 and x2 is returned.
        pos = (y_values[i] - y_limit)/(y_values[i] - y_values[i-1]);
        x1 = getNthX(i-1);
        x2 = getNthX(i);
        return x1*pos + x2*(1-pos);
    }


    public double firstLess(double y_limit) 
    throws ArrayIndexOutOfBoundsException {
        return firstLess(y_limit, getNthX(0));
    }
    
    public double firstGreater(double y_limit) 
    throws ArrayIndexOutOfBoundsException {
        return firstGreater(y_limit, getNthX(0));
    }
    
    /* Merge x-values from two curves. Used when adding/subtracting curves.
       Returns a new array with the x-values sorted.
    */
    static double[] mergeX(Curve curve1, Curve curve2) {
        // Both x lists are assumed ascending. The merge emits each common x once, so at most
        // last1+last2 slots are needed. Example: {0,1,3} and {1,2} give {0,1,2,3}. Repeated x
        // within one curve are kept.
        int last1 = curve1.size();
        int last2 = curve2.size();
        double[] xlist = new double[last1+last2];
        // iterate through both x-lists, adding values, and advancing both
        // index values when the x-values are equal ...
        int a, b, count;
        boolean ok1, ok2;
        double x1, x2;
        a = 0; // index of point to compare from first curve
        b = 0; // index of point to compare from second curve
        count = 0; // index to next point to add
        do {
            // determine whether a and b are valid indices ...
            ok1 = a < last1;
            ok2 = b < last2;
            if (!ok1 && !ok2)
                break;
            if (!ok1) {
                // add remaining points from second curve
                for ( ; b < last2; b++)
                    xlist[count++] = curve2.getNthX(b);
                break;
            }
            if (!ok2) {
                // add remaining points from first curve
                for ( ; a < last1; a++)
                    xlist[count++] = curve1.getNthX(a);
                break;
            }
            // else both a and b are valid indices ...
            x1 = curve1.getNthX(a);
            x2 = curve2.getNthX(b);
            // determine which x to add next
            if (x1 == x2) {
                xlist[count++] = x1;
                a++; // advance both indices
                b++;
            }
            else
                if (x1 < x2) {
                    xlist[count++] = x1; // advance the first index
                    a++;
                }
                else {
                    xlist[count++] = x2; // advance the second index
                    b++;
                }
        } while ((a < last1) || (b < last2));
        // make a copy of the list to return
        double[] merged = new double[count];
        for (int i = 0; i < count; i++)
            merged[i] = xlist[i];   
        return merged;
    }
    
    /**
     * Pointwise sum on the merged x grid. Each curve is evaluated with its own getValue, so past
     * its own range it contributes its end value.
     */
    public Curve add(Curve curve) {
        double[] ylist;
        double[] xlist = mergeX(this,curve);
        ylist = new double[xlist.length];
        for (int i = 0; i < xlist.length; i++) {
            ylist[i] = getValue(xlist[i]) + curve.getValue(xlist[i]);
        }
        return new GeneralCurve(xlist, ylist);
    }

    public Curve subtract(Curve curve) {
        double[] ylist;
        double[] xlist = mergeX(this,curve);
        ylist = new double[xlist.length];
        for (int i = 0; i < xlist.length; i++) {
            ylist[i] = getValue(xlist[i]) - curve.getValue(xlist[i]);
        }
        return new GeneralCurve(xlist, ylist);
    }

    public Curve minimum(Curve curve) {
        double[] ylist;
        double[] xlist = mergeX(this,curve);
        ylist = new double[xlist.length];
        for (int i = 0; i < xlist.length; i++) {
            ylist[i] = Math.min(getValue(xlist[i]),curve.getValue(xlist[i]));
        }
        return new GeneralCurve(xlist, ylist);
    }

    public Curve maximum(Curve curve) {
        double[] ylist;
        double[] xlist = mergeX(this,curve);
        ylist = new double[xlist.length];
        for (int i = 0; i < xlist.length; i++) {
            ylist[i] = Math.max(getValue(xlist[i]),curve.getValue(xlist[i]));
        }
        return new GeneralCurve(xlist, ylist);
    }

    /**
     * Linear blend on the merged grid: a = 0 gives this curve and a = 1 gives the other. Example:
     * y1 = 2, y2 = 6 and a = 0.25 give 3.
     */
    public Curve combine(Curve curve, double a) {
        double[] ylist, xlist;
        double y1, y2;
        xlist = mergeX(this,curve);
        ylist = new double[xlist.length];
        for (int i = 0; i < xlist.length; i++) {
            y1 = getValue(xlist[i]);
            y2 = curve.getValue(xlist[i]);
            ylist[i] = y1 + a*(y2-y1);
        }
        return new GeneralCurve(xlist, ylist);
    } 

    /**
     * Blends two cumulative curves along their quantiles. For each fraction p, it finds where each
     * curve first exceeds p of its last y, interpolates those x by a, and assigns p of the blended
     * final height. Example: step 0.25 gives steps = 5, so the loop covers p = 0, 0.25, 0.5, 0.75
     * and the last point uses the blended getMaxX.
     */
    public Curve combineIntegral(Curve c2, double a, double step) {
        Curve c1 = this;
        double x1, x2, p;
        double maxy1 = c1.getNthY(c1.size()-1);
        double maxy2 = c2.getNthY(c2.size()-1);
        // The +1 reserves a slot for the closing point at the maximum. Any firstGreater overrun
        // inside the loop propagates to the caller.
        int steps = (int)(1./step+1);
        double[] xlist = new double[steps];
        double[] ylist = new double[steps];
        int i = 0;
        double maxy = maxy1 + a*(maxy2-maxy1);
        for (p = 0.; (p <= 1.) && (i < steps-1); p += step, i++) {
            x1 = c1.firstGreater(p*maxy1);
            x2 = c2.firstGreater(p*maxy2);
            xlist[i] = x1 + a*(x2-x1);
            ylist[i] = (p*maxy);
        }
        x1 = c1.getMaxX();
        x2 = c2.getMaxX();
        xlist[steps-1] = x1 + a*(x2-x1);
        ylist[steps-1] = maxy;
        Curve combined = new GeneralCurve(xlist,ylist);
        combined.setIntegral(true);
        return combined;
    }
    
    /**
     * Quantile blend on the union of both curves' own sample heights. On each step it takes the
     * curve whose next point has the lower normalised height p, uses that point's own x, and finds
     * the other curve's x at the same fraction. The other curve falls back to its getMaxX if the
     * search overruns.
     */
    public Curve combineIntegral(Curve c2, double a) {
        Curve combined;
        Curve c1 = this;
        double x1, x2, p, x, y, p1, p2;
        double maxy1 = c1.getNthY(c1.size()-1);
        double maxy2 = c2.getNthY(c2.size()-1);
        double[] xlist = new double[c1.size()+c2.size()];
        double[] ylist = new double[xlist.length];
        double maxy = maxy1 + a*(maxy2-maxy1);
        int i = 0; // index of next point from first curve
        int j = 0; // index of next point from second curve
        int count = 0; // how many points added
        boolean ok1, ok2;
        while (true) {
            // determine whether i and j are valid indices ...
            ok1 = i < c1.size();
            ok2 = j < c2.size();
            if (!ok1 && !ok2)
                break;
            if (!ok1) {
                // remaining points of the second curve add no output point
                c2.getNthX(j);
                p = c2.getNthY(j)/maxy2;
                try {
                    x1 = c1.firstGreater(p*maxy1);
                }
                catch (ArrayIndexOutOfBoundsException ignored) {
                    x1 = c1.getMaxX();
                }
                j++;
                continue;
            }
            if (!ok2) {
                // remaining points of the first curve add no output point
                c1.getNthX(i);
                p = c1.getNthY(i)/maxy1;
                try {
                    x2 = c2.firstGreater(p*maxy2);
                }
                catch (ArrayIndexOutOfBoundsException ignored) {
                    x2 = c2.getMaxX();
                }
                i++;
                continue;
            }
            p1 = c1.getNthY(i)/maxy1;
            p2 = c2.getNthY(j)/maxy2;
            p = Math.min(p1,p2);
            if (p1 < p2) {
                x1 = c1.getNthX(i);
                try {
                    x2 = c2.firstGreater(p1*maxy2);
                }
                catch (ArrayIndexOutOfBoundsException ignored) {
                    x2 = c2.getMaxX();
                }
                i++; // advance the first index
            }
            else {
                if (p1 > p2) {
                    try {
                        x1 = c1.firstGreater(p2*maxy1);
                    }
                    catch (ArrayIndexOutOfBoundsException ignored) {
                        x1 = c1.getMaxX();
                    }
                    x2 = c2.getNthX(j);
                    j++; // advance the second index
                }
                else {
                    // p1 == p2
                    x1 = c1.getNthX(i);
                    x2 = c2.getNthX(j);
                    i++; // advance both indices
                    j++;
                }
            }
            x = x1 + a*(x2-x1);
            y = (p*maxy);
            // Only strictly increasing x are kept, so repeated or backward x from equal heights
            // are dropped and the result stays ordered.
            if ((count == 0) || (x > xlist[count-1])) {
                xlist[count] = x;
                ylist[count] = y;
                count++;
            }
        }
        // make a copy of the list to return
        double[] xnew = new double[count];
        double[] ynew = new double[count];
        for (i = 0; i < count; i++) {
            xnew[i] = xlist[i];   
            ynew[i] = ylist[i];   
        }
        combined = new GeneralCurve(xnew,ynew);
        combined.setIntegral(true);
        return combined;
    }


    /**
     * One minus the mean gap between the curves over [x1, x2]. The gap is the integral of the
     * upper envelope minus that of the lower. Identical curves give 1, and x2 == x1 divides by
     * zero.
     */
    public double similarity(Curve curve2, double x1, double x2) {
        Curve cmin = minimum(curve2);
        Curve cmax = maximum(curve2);
        double a1 = cmin.integrate(x1, x2);
        double a2 = cmax.integrate(x1, x2);
        return 1 - (a2-a1)/(x2-x1);
    }
    
    /**
     * Compares the x at which each curve first exceeds 0.1, 0.2 … 0.9. It averages the square
     * roots of those distances after scaling by the square root of the range width, so it suits
     * cumulative curves that rise past 0.9. Otherwise firstGreater throws. x1 and x2 only set the
     * width.
     */
    public double similarity2(Curve curve2, double x1, double x2) {
        int i;
        double a, b, y;
        double sum = 0.;
        int count = 0;

        // percentiles, non-linear
        for (i = 1; i <= 9; i++) {
            y = 0.1 * i;
            a = firstGreater(y);
            b = curve2.firstGreater(y);
            sum += Math.pow(Math.abs(a - b), 0.5);
            count++;
        }
        sum /= Math.pow(x2-x1, 0.5);
        return 1 - (sum/count);
    }

    public void print(PrintStream out) {
        for (int i = 0; i < y_values.length; i++) {
            double x = getNthX(i);
            double y = y_values[i];
            out.println(x+"\t"+y);
        }
    }

    /**
     * Evaluates the interpolated curve from getMinX to getMaxX in steps of step. A step that is
     * not positive never advances x past the maximum.
     */
    public void print(PrintStream out, double step) {
        for (double x = getMinX(); x <= getMaxX(); x += step) {
            double y = getValue(x);
            out.println(x+"\t"+y);
        }
    }

    /**
     * Writes {(x,y),(x,y),…} for every sample, with both numbers formatted by
     * TextUtil.getDecimalFormat(3).
     */
    public String toPointString() {
        DecimalFormat format;
        StringBuffer buf = new StringBuffer();
        format = TextUtil.getDecimalFormat(3);
        buf.append('{');
        for (int i = 0; i < y_values.length; i++) {
            double x = getNthX(i);
            double y = y_values[i];
            if (i > 0) buf.append(',');
            buf.append('(');
            buf.append(format.format(x));
            buf.append(',');
            buf.append(format.format(y));
            buf.append(')');
        }
        buf.append('}');
        return buf.toString();
    }

}
