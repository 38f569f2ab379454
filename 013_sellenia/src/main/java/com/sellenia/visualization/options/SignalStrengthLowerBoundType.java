/*
 * Offers three preset lower bounds, -75, -80 and -85 dBm, as float values of the type it extends.
 */
package com.sellenia.visualization.options;

/**
 * The weakest signal (dBm) a visualization still counts.
 */
public class SignalStrengthLowerBoundType extends VisualizationVariableFloatType {

    public static final FloatTypeValue LOWER_BOUND_MINUS_75_DBM = new FloatTypeValue(-75);
    public static final FloatTypeValue LOWER_BOUND_MINUS_EIGHTY_DBM = new FloatTypeValue(-80);
    public static final FloatTypeValue LOWER_BOUND_MINUS_85_DBM = new FloatTypeValue(-85);
}
