package com.sellenia.sitesurvey.heatmap.annotation;

import com.sellenia.sitesurvey.heatmap.ModelServiceType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to indicate related model service functionality with a visualization.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PositioningSystemRequirement {
    /**
     * The model service type the annotated visualization relates to; it must be given, since it
     * has no default.
     */
    ModelServiceType modelServiceType();
}
