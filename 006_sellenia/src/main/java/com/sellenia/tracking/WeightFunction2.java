package com.sellenia.tracking;

/**
 * map function from double to double
 */
public interface WeightFunction2 {
    /**
     * evaluates the function value for given argument
    */
    public double apply(double value);
    
}
