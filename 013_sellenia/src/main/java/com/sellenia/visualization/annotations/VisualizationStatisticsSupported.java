package com.sellenia.visualization.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that visualization supports statistics (such as Min, Median and Average values)
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VisualizationStatisticsSupported {

}
