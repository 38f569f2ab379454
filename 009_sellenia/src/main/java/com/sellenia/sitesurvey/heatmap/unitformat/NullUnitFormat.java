/*
 * A unit format whose every description, whether of a raw value or of a level, is the empty
 * string, with an empty unit.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;

public class NullUnitFormat extends DefaultUnitFormat {
	public NullUnitFormat() {
		super( "" );		
	}

	@Override
	public String describe(double value) {
		return "";
	}

	@Override
	public String describe(Level level) {
		return "";
	}
	
	@Override
	public String describeVerbosely( Level level ) {
		return "";
	}
}
