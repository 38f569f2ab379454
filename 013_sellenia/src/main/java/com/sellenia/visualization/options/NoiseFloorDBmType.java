/*
 * Integer option for a noise floor in dBm, with defaults of -90 and -95 for the two bands.
 */
package com.sellenia.visualization.options;

public class NoiseFloorDBmType extends VisualizationVariableIntegerType {

    public static final IntegerTypeValue DEFAULT_NOISE_FLOOR_2_4GHZ = new IntegerTypeValue(-90);
    public static final IntegerTypeValue DEFAULT_NOISE_FLOOR_5GHZ = new IntegerTypeValue(-95);
}
