package com.sellenia.tracking;

/**
 * This specialized CumulativeTable delivers increments of 1 up to the full
 * gain count of its GainSetup, and exponentially decreasing values after it.
 * 
 */
public class ExponentialDecayFunction extends CumulativeTable {
	private GainSetup settings;

	public ExponentialDecayFunction(GainSetup settings) {
		this.settings = settings;
	}

	public ExponentialDecayFunction(GainSetup settings, int cutoffEstimate) {
		this.settings = settings;
		build(cutoffEstimate);
	}

	/**
	 * Indices up to fullGainCount inclusive give 1, and later ones give gain^(index -
	 * fullGainCount). For example, gain 0.5, full count 3 and index 5 give 0.25.
	 */
	protected double computeIncrement(int index) {
		if (index <= settings.fullGainCount) {
			return 1;
		}
		else {
			return Math
					.pow(settings.extraQuantityGain, index
							- settings.fullGainCount);
		}
	}
}
