/*
 * Pairs a localized display name with a set of frequency bands, giving two choices: the legacy
 * bands or all known bands. toString returns the display name, so lists show that text.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.FrequencyBand;

import java.util.Set;

public enum SessionFrequencyBandSelection {

	/**
	 * Both sets are FrequencyBand constants, and getFrequencyBands returns the same reference it
	 * was given.
	 */
	LEGACY_BANDS(Messages.getString("SessionFrequencyBandSelection.legacyBands"),
			FrequencyBand.KNOWN_LEGACY_VALUES), ALL_KNOWN_BANDS(Messages.getString("SessionFrequencyBandSelection.allKnownBands"), FrequencyBand.KNOWN_VALUES);


	private final String displayName;
	private final Set<FrequencyBand> frequencyBands;

	SessionFrequencyBandSelection(String displayName, final Set<FrequencyBand> frequencyBands) {
		this.displayName = displayName;
		this.frequencyBands = frequencyBands;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Set<FrequencyBand> getFrequencyBands() {
		return frequencyBands;
	}


	public String toString() {
		return displayName;
	}

}
