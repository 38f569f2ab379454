package com.sellenia.tracking;

/**
 * A simple container for a setting that is implemented as a flag
 */
public class FeatureFlags {
	/**
	 * Public and mutable; a new flag starts enabled.
	 */
	public boolean enabled=true;
}
