package com.sellenia.visualization.options;

/**
 * The weakest signal (dBm) a client still associates at, for channel overlap.
 */
public class AssociationLimitLowerBoundType extends VisualizationVariableIntegerType {

    public static final IntegerTypeValue LOWER_BOUND_MINUS_70_DBM = new IntegerTypeValue(-70);
}
