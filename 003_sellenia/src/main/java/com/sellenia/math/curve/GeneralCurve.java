/*
 * Holds a curve as parallel x and y arrays with uneven x spacing, and maps an x value to a
 * fractional array index by interpolating linearly between the neighbouring x values.
 */
package com.sellenia.math.curve;

import com.sellenia.geometry.Point;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A curve that has different interval between x-values.
 */
public class GeneralCurve extends Curve {
    
    protected double[] x_values;
    
    public GeneralCurve(double[] x_values, double[] y_values) {
        super(y_values);
        this.x_values = x_values;
    }
    
    /**
     * Copies each Point's x and y in list order, so the list must hold only Points and its order
     * fixes the index order.
     */
    public GeneralCurve(LinkedList points) {
        super(null);
        x_values = new double[points.size()];
        y_values = new double[points.size()];
        Iterator iter = points.iterator();
        int i = 0;
        while (iter.hasNext()) {
            Point c = (Point)iter.next();
            x_values[i] = c.getX();
            y_values[i] = c.getY();
            i++;
        }
    }

    /**
     * Takes the first element as the minimum and the last as the maximum, so x_values are expected
     * in ascending order.
     */
    public double getMinX() {
        return x_values[0];
    }

    public double getMaxX() {
        return x_values[x_values.length-1];
    }

    public int size() {
        return y_values.length;
    }

    public double getNthX(int i) {
        return x_values[i];
    }
    
    /**
     * Example: for x_values {0, 2, 6} and x=3, the loop stops at i=1 because 6>=3, giving
     * 1+(3-2)/(6-2)=1.25. Values outside the range clamp to 0 or to the last index.
     */
    public double getIndex(double x) {
        if (x <= getMinX())
            return 0;
        if (x >= getMaxX())
            return x_values.length-1;
        // linear search, interpolating between the enclosing x-values
        for (int i=0; i < x_values.length-1; i++) {
            if (x_values[i+1] >= x) {
                double over = (x-x_values[i])/(x_values[i+1]-x_values[i]);
                double index = i + over;
                return index;
            }
        }
        // A NaN x fails every comparison above and so reaches this point; the trace is printed and
        // the last index is still returned.
        if (Double.isNaN(x)) {
            new Exception("x is Nan").printStackTrace();
        }
        return x_values.length-1;
    }     
    public String toString() {
        StringBuffer representation = new StringBuffer();
        representation.append("x-values:");
        for (int i=0; i < x_values.length; i++) {
            representation.append(" " + x_values[i]);
        }
        representation.append(" y-values:");
        for (int i=0; i < y_values.length; i++) {
            representation.append(" " + y_values[i]);
        }
        return representation.toString();
    }

}
