package com.sellenia.sitesurvey.heatmap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for classes that are dependent on the network capacity setting.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NetworkCapacitySettingDependent {
}
