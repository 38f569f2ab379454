/*
 * Factory contract that builds an AssociatedSignalSourceInfo from samples, quantity ids, a
 * conversion function, a smoothing weight, properties, data rate settings, a network quality
 * calculator and WLAN bands.
 */
package com.sellenia.engine;

import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.administration.QuantityIdManager;

import java.util.Set;

/** Interface for calculator factory.
 */

public interface CalculatorFactory {

    /**
     * All inputs are passed in this one call, so implementations need no state of their own.
     */
    AssociatedSignalSourceInfo createCalculator(
        								QuantityCalculator samples,
        								QuantityIdManager quantityIds,
        								ConversionFunction conversionFunction,
        								double smoothingWeight,
        								QuantityProperties properties,
        								DataRateSettings dataRateSettings,
        								SignalMetrics networkQualityCalculator,
        								Set wlanBands
    );
}
