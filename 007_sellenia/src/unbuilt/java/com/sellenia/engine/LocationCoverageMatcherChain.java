/*
 * Finds the first coverage level matcher, in array order, that matches once the shared filter is
 * set to it and applied to the calculator.
 */
package com.sellenia.engine;

import com.sellenia.visualization.LocationCoverageLevelMatcher;

/*package-private*/
class LocationCoverageMatcherChain
{

	public LocationCoverageMatcherChain(LocationCoverageLevelMatcher[] matchers, SelectedAccessPointFilter filter) {
		this.matchers = matchers;
		this.filter = filter;
	}

	public double findFirstMatchingLevel( QuantityCalculator quantityCalculator )
	{
		// The index comes back as a double. NaN means no matcher matched or the array was empty.
		for ( int i=0; i < matchers.length; i++ )
		{
			LocationCoverageLevelMatcher matcher = matchers[i];
			filter.setMatcher( matcher );
			quantityCalculator.applyFilter( filter );
			if ( matcher.matches() )
			{
				return i;
			}
		}
		return Double.NaN;
	}

	private LocationCoverageLevelMatcher[] matchers;
	private SelectedAccessPointFilter filter;
}
