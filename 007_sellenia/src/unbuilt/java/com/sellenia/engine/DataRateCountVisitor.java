/*
 * Visitor that counts the scan results passing every filter, adding one to counts[0] for each.
 * Groups and quantity calculators pass through unchanged. Both arrays are references supplied by
 * the caller, so counts build up across visits until the caller resets them.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.WLAN_BAND;

import java.util.Set;

/**
 * Counts the measured signals that pass the quantity, technology and minimum
 * signal filters.
 */
class DataRateCountVisitor implements MeasurementsVisitor {

    DataRateCountVisitor(final SignalMetrics calculator,
            QuantityIDSet activeQuantities,
                         QuantityProperties quantityProperties,
                         Set technologies,
                         DataRateSettings ds,
                          double[] minSignals,
                          double[] rateCounts) {
        super();
        this.calculator = calculator;
        this.quantitySet = activeQuantities;
        this.quantities = quantityProperties;
        this.technologySet = technologies;
        this.dataRateSettings = ds;
        this.minSignals = minSignals;
        this.counts = rateCounts;
    }

    final double counts[];

    final double[] minSignals;

    final DataRateSettings dataRateSettings;

    final SignalMetrics calculator;

    final QuantityIDSet quantitySet;

    final QuantityProperties quantities;

    final Set technologySet;

    public boolean visit(QuantityCalculator q) {
        return true;
    }

    public boolean visit(ScanResultGroup g) {
        return true;
    }

    /**
     * Filters in this order. The quantity id must be in the active set, and a null set accepts
     * every id. Band and channel must give an applicable WLAN technology under the data rate
     * settings. The value must not be NaN and must reach minSignals[0]. A rejected result still
     * returns true, so the walk goes on.
     */
    public boolean visit(ScanResult m) {

        if (quantitySet != null) {
            if(!quantitySet.contains(m.getQuantityId())) {
                return true;
            }
        }


        WLAN_BAND scanBand = quantities.getQuantityWlanBand(m.getQuantityId());
        int scanChannel = quantities.getQuantityChannel(m.getQuantityId());

        if(SignalMetrics.getApplicableWlanTechnology(
                scanBand, technologySet, scanChannel, dataRateSettings)==null) {
            return true;
        }

        if (Double.isNaN(m.getValue())) {
            return true;
        }
        
        // A value equal to the threshold is counted: with minSignals[0] at -80, a reading of -80
        // adds one and -81 does not.
        if(m.getValue() < minSignals[0]) {

        } else {
            counts[0] += 1.0d;
        }

        return true;
    }

}
