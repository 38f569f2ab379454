/*
 * Runtime-retained annotation whose single required element picks one of three smoothing modes, so
 * reflection can read the choice while the program runs.
 */
package com.sellenia.visualization.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Controls how DetailedVisualizationImagePlan visualization smoothing is applied
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VisualizationSmoothingTypeControl {

    enum VisualizationSmoothingType {
        CONTINUOUS_VISUALIZATION,
        LEGACY_CONTINUOUS_VISUALIZATION,
        DISCRETE_VISUALIZATION;
    }

    VisualizationSmoothingType type();

}
