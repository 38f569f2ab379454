package com.sellenia.sitesurvey.heatmap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotated visualizations support point mode
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VisualizationSupportsPointMode {
}
