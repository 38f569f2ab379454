/*
 * Combines two doubles into one value and reports lower and upper bounds.
 */
package com.sellenia.tracking;

public interface ModelOption {

    public static final ModelOption DEFAULT = new DefaultModelOption();

    double combine(double qualityExp, double power);

    double getLowerBound();

    double getUpperBound();

}
