package com.sellenia.visualization.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Modifies how frame difference plan is visualized
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DifferenceVisualizationControl {

    /**
     * Defines where 0 is visualized (instead of min value)
     */
    boolean isZeroBasedVisualization();

    /**
     * No default is declared, so every use of this annotation must supply this value explicitly.
     */
    double getConstantForMeasuredButNotDetectedSlots();
}
