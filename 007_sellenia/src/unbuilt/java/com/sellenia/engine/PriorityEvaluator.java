package com.sellenia.engine;

import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.administration.QuantityIdManager;

import java.util.Arrays;
import java.util.Set;

public class PriorityEvaluator extends PrioritizedItem {
    Prioritized[] evaluators;

    public PriorityEvaluator(Prioritized[] evaluators) {
        this.evaluators = evaluators;
        // Sorts the caller's array in place, so the caller sees the new order too. Elements must
        // be mutually comparable.
        Arrays.sort(this.evaluators);
    }
    @Override
    public AssociatedSignalSourceInfo createCalculator(QuantityCalculator calculator, QuantityIdManager manager,
                                                       ConversionFunction conversion, double wlanAPOnChannel,
                                                       QuantityProperties authentication, DataRateSettings wlanChannel,
                                                       SignalMetrics wlanAPWithName, Set bssids) {
        // Tries evaluators in sorted order and returns the first associated result. Returns null
        // when none is associated or the array is empty.
        for (int i = 0; i < evaluators.length; i++) {
            AssociatedSignalSourceInfo info = evaluators[i].createCalculator(calculator, manager, conversion,
                    wlanAPOnChannel, authentication, wlanChannel, wlanAPWithName, bssids);

            if (info != null && info.isAssociated()) {
                return info;
            }
        }
        return null;
    }
}
