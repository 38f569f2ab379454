package com.sellenia.sitesurvey.heatmap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a visualization as a capacity visualization.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacityVisualization {}
