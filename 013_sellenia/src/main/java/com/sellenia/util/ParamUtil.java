/*
 * Argument guards that throw IllegalArgumentException, naming the parameter and showing the value
 * it got.
 */
package com.sellenia.util;

public class ParamUtil {

    public static void checkParameterNotNull(Object value, String parameterName) {
        if (value == null) {
            throw new IllegalArgumentException(parameterName + " must not be null");
        }
    }

    public static void checkParameterFinite(double value, String parameterName) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException(parameterName + " must be finite, value:" + value);
        }
    }

    /**
     * Accepts only finite values above zero: 0.0, -1, NaN and infinities all throw.
     */
    public static void checkParameterFiniteNonNegative(double value, String parameterName) {
        if (!Double.isFinite(value) || value <= 0) {
            throw new IllegalArgumentException(parameterName + " must be finite and > 0, value:" + value);
        }
    }
         
    /**
     * The message gets both values appended, e.g. "... a:3 b:4".
     */
    public static void checkValuesEqual(int a, int b, String msg){
    	if(a!=b) {
    		throw new IllegalArgumentException(msg + " a:" + a + " b:" + b);
        }
    }

}
