package com.sellenia.sitesurvey.heatmap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicate the allowed range of output values of the annotated class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VisualizationAllowedValueRange {
    /**
     * Both bounds must be given, since neither element declares a default.
     */
    int minValue();
    int maxValue();
}
