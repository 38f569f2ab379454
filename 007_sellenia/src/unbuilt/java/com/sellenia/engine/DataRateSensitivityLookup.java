/*
 * Maps a WLAN band and a data rate to a sensitivity value taken from the DataRateSettings table.
 * Both lookups scan their arrays in order, and NaN is returned when no entry matches.
 */
package com.sellenia.engine;

import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.visualization.WLAN_BAND;

/**
 * Lookup table data rate to signal strengths.
 */
public class DataRateSensitivityLookup implements BandAttenuationModel {
	
	/**
	 * Table of per-technology setups that every lookup scans.
	 */
	DataRateSettings setups;
	
	public DataRateSensitivityLookup(DataRateSettings setups) {
		this.setups = setups;
	}

	/**
	 * Returns the sensitivity of the first entry whose rate is at least the requested one; with
	 * rates 6, 12 and 24, a request for 10 gives the 12 entry's sensitivity.
	 */
	private double sensitivityForRate(DataRateSetup setup, double rate) {
		for( int i = 0; i < setup.getDataRates().length; i++ ) {
			if( setup.getDataRates()[i].getRate() >= rate ) {
				return setup.getDataRates()[i].getSensitivity();
			}
		}		
		return Double.NaN;
	}

	/**
	 * Uses the first setup whose technology is this band, compared by reference.
	 */
	public double attenuate(WLAN_BAND band, double rate) {
		for( int i = 0; i < setups.getSetups().length; i++ ) {
			if( setups.getSetups()[i].getTechnology() == band ) {
				return sensitivityForRate(setups.getSetups()[i], rate);
			}
		}
		return Double.NaN;
	}

	
	
}
