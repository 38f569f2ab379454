package com.sellenia.visualization.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that visualization supports difference
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DifferenceVisualizationSupported {

}
