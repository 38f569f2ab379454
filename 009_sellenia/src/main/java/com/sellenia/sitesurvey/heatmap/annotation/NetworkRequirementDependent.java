package com.sellenia.sitesurvey.heatmap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for classes that depend on network requirements.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NetworkRequirementDependent {
}
