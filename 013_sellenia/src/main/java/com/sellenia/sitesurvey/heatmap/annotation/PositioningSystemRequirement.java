package com.sellenia.sitesurvey.heatmap.annotation;

import com.sellenia.sitesurvey.heatmap.ModelServiceType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so the requirement can be read by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PositioningSystemRequirement {
	
	public ModelServiceType modelServiceType();
	
	/**
	 * Visualizations that do not say so are not fast-initialized.
	 */
	public boolean fastInitAllowed() default false;
}
