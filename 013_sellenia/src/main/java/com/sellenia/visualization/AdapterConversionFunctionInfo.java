/*
 * Describes a set of per-frequency-band offsets: a short label, a walk over band and text pairs,
 * and offset lookups for one band or the largest negative one over several bands.
 */
package com.sellenia.visualization;

import com.sellenia.wifi.FrequencyBand;

import java.util.Collection;
import java.util.function.BiConsumer;

public interface AdapterConversionFunctionInfo {

	String getShortLabel();

	void forEach(BiConsumer<FrequencyBand, String> target);

	double getMaxNegativeOffset(Collection<FrequencyBand> freqband);

	double getOffset(FrequencyBand frequencyBand);
	
}
