/*
 * A slider for heatmap opacity from 0 to 100 in steps of 1, starting at
 * Opacity.DEFAULT_OPACITY_VALUE; getOpacityValue wraps its current position as a float
 * visualization value.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.sitesurvey.ui.slider.BaseSlider;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableValue;

/**
 * The heatmap opacity in percent (0 = transparent, 100 = opaque); its value is the visualization
 * opacity option.
 */
public class OpacitySlider extends BaseSlider {

    private static final double MIN = 0;
    private static final double MAX = 100;
    private static final double INCREMENT = 1;

    public OpacitySlider() {
        this(MIN, MAX, Opacity.DEFAULT_OPACITY_VALUE, INCREMENT);
    }

    public OpacitySlider(double min, double max, double value, double increment) {
        super(min, max, value, increment, false);
    }

    public void setOpacity(int opacity) {
        setValue(opacity);
    }

    public VisualizationVariableValue getOpacityValue() {
        // Each call builds a new value object that holds the slider position at that moment, so it
        // does not follow later moves.
        return new VisualizationVariableFloatType.FloatTypeValue(getValue());
    }
}
