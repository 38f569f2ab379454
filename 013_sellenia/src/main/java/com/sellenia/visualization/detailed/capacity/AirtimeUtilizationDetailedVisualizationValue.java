package com.sellenia.visualization.detailed.capacity;

import java.util.Optional;
import java.util.UUID;

/**
 * Airtime use at a point, for the airtime utilization heatmap's tooltip.
 */
public interface AirtimeUtilizationDetailedVisualizationValue extends CapacityDetailedVisualizationValue {

    /**
     * The airtime of the slot's selected AP in total; empty when the slot has none.
     */
    Optional<AirtimeValue> getTotalAirtimeSummaryValue();

    /**
     * The airtime statistics of one radio of the selected AP, by its pssid.
     */
    CapacityStatisticsProvider getAPRadioTxTimeStatisticsProviderFor(UUID radioPssid);
}
