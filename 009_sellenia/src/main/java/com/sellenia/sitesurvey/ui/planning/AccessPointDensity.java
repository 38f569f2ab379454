/*
 * Fixed density levels, each pairing a display title with a percentage from 55 to 115, where
 * NORMAL at 100 is the default selection.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.fraction.Percentage;

public enum AccessPointDensity {
	
	EXTRA_SPARSE("Sparse", Percentage.fromPercents( 55.0 ) ),
	VERY_SPARSE("", Percentage.fromPercents( 70.0 ) ),
	SPARSE("", Percentage.fromPercents( 85.0 ) ),
	NORMAL("|", Percentage.fromPercents( 100.0 ) ),
	DENSE("Dense", Percentage.fromPercents( 115.0 ) );

	public static final AccessPointDensity DEFAULT_SELECTION = NORMAL;

	private final String title;
	private final Percentage density;

	AccessPointDensity( String title, Percentage density ) {
		this.title = title;
		this.density = density;
	}

	public String getTitle() {
		return title;
	}
	
	public Percentage getDensity() {
		return density;
	}
	
	/**
	 * Maps a declaration-order index back to a constant: 0 gives EXTRA_SPARSE and 4 gives DENSE.
	 * Any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static AccessPointDensity fromIndex( int index ) {
		return AccessPointDensity.values()[ index ];
	}
}
