package com.sellenia.visualization.options;

/**
 * Which access point's signal a location shows: 1 the strongest, 2 the second strongest, and so on.
 */
public class NthStrongestType extends VisualizationVariableIntegerType {

    public static final IntegerTypeValue STRONGEST = new IntegerTypeValue(1);

    /** The value for the n-th strongest signal. */
    public IntegerTypeValue valueOf(int n) {
        return new IntegerTypeValue(n);
    }
}
