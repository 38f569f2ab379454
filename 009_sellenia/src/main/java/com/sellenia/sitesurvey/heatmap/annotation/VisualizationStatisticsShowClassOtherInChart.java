package com.sellenia.sitesurvey.heatmap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicate that the statistics chart of the visualization should include an extra class "other", and use the value
 * in the annotation as its string key.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VisualizationStatisticsShowClassOtherInChart {
    /**
     * String key used for the extra "other" chart class; it must be given, since there is no
     * default.
     */
    String overrideForClassOtherStringKey();
}
