/*
 * Visitor that adds one to counts[0] for each scan result that passes three checks. Its quantity
 * must be in the given set, or the set is null. Its band must give an applicable technology, and
 * its value must not be NaN. Groups and calculators pass through. Unlike the data rate counter, it
 * checks no channel and no minimum signal.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;

import java.util.Set;

/**
 * Counts the measured signals that pass the quantity and technology filters.
 */
class WlanBandCountVisitor implements MeasurementsVisitor {

    WlanBandCountVisitor(final SignalMetrics calculator,
            QuantityIDSet quantityIdSet,
                         QuantityProperties quantityProperties,
                         Set technologies,
                         double[] counts) {
        super();
        this.calculator = calculator;
        this.quantitySet = quantityIdSet;
        this.quantities = quantityProperties;
        this.technologySet = technologies;
        this.counts = counts;
    }

    final double counts[];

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
     * Always returns true, so the walk reaches every result whether it is counted or not.
     */
    public boolean visit(ScanResult m) {

        if( ( this.quantitySet==null)||
                ( (quantitySet.contains(m.getQuantityId()))))
            if( SignalMetrics.getApplicableWlanTechnology(
                    quantities.getQuantityWlanBand(
                            m.getQuantityId()),
                            technologySet)!=null)
                if(!Double.isNaN(m.getValue())) {
                    {
                                counts[0] += 1.0d;
                    }
                }

        return true;
    }

}
