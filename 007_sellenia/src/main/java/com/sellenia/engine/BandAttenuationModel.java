package com.sellenia.engine;

import com.sellenia.visualization.WLAN_BAND;

/** A model for signal attenuation in different WLAN bands. */
public interface BandAttenuationModel {

	/**
	 * Returns the attenuation value adjusted for the given WLAN band.
	 */
	public double attenuate(WLAN_BAND band, double attenuation);

}
