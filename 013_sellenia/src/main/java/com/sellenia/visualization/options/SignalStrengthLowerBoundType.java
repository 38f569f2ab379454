package com.sellenia.visualization.options;

/**
 * The weakest signal (dBm) a visualization still counts.
 */
public class SignalStrengthLowerBoundType extends VisualizationVariableIntegerType {

    public static final IntegerTypeValue LOWER_BOUND_MINUS_75_DBM = new IntegerTypeValue(-75);
    public static final IntegerTypeValue LOWER_BOUND_MINUS_EIGHTY_DBM = new IntegerTypeValue(-80);
    public static final IntegerTypeValue LOWER_BOUND_MINUS_85_DBM = new IntegerTypeValue(-85);
}
