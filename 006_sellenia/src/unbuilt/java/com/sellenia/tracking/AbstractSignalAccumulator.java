/*
 * Keeps one SourceAccumulator per store slot and answers RadioEnvironment queries from them.
 * accumulateStatistics resolves each signal strength summary to a quantity id, preferring a
 * logical source id over a physical one. It records each resolved id and keeps the largest scan
 * count per quantity group. It then adds weight times those maxima to the slot's values. Slot and
 * group counts are fixed from the store and quantity service at construction.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SignalValueSummary;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;

import java.util.Arrays;

public abstract class AbstractSignalAccumulator implements RadioEnvironment {
    
    protected SourceAccumulator[] accumulators;
    
    protected QuantityService quantityService;
    protected SignalSourceRegistry strengthSupport;
    protected ParticleStore signalSet;
    
    // temp vars
    private Marker marker;
    /**
     * Scratch per-group maxima with one entry per quantity group, reset at the start of each
     * accumulateStatistics call.
     */
    private double[] groupSums;
    
    protected AbstractSignalAccumulator(ParticleStore signalSet, QuantityService quantityService) {
        this.signalSet = signalSet;
        this.quantityService = quantityService;
        this.strengthSupport = quantityService.getSignalStrengthQuantitySupport();
        // Sized from the store once, so every slot argument elsewhere must be below this size.
        accumulators = new SourceAccumulator[signalSet.getSize()];
        groupSums = new double[quantityService.getQuantityGroupCount()];
        for (int i = 0; i < accumulators.length; ++i) {
            accumulators[i] = new SourceAccumulator(quantityService.getQuantityGroupCount());
        }
        marker = new Marker(quantityService.getQuantityGroupCount());
    }
    
    public void clearAll() {
        for (SourceAccumulator accumulator : accumulators) {
            accumulator.clear();
        }
    }
    
    public void setSourceQuantity(int slot, int quantityIndex) {
        // This replaces the slot's quantity via setQuantity, while setQuantityForIndex adds one;
        // its Integer index is unboxed and must be non-null.
        accumulators[slot].setQuantity(quantityService.getQuantityID(quantityIndex));
    }
    
    public void setQuantityForIndex(Integer index, int quantityIndex) {
        accumulators[index.intValue()].addQuantity(quantityService.getQuantityID(quantityIndex));
    }
    
    public void setValue(int signal, int quantity, double value) {
        accumulators[signal].setValue(quantity, value);
    }  
    
    protected void accumulateStatistics(int signal, SignalStatistics statistics, double weight) {
        SourceAccumulator accumulator = accumulators[signal];
        // Cleared on each call so that maxima from an earlier signal do not carry over.
        Arrays.fill(groupSums, 0);
        SignalValueSummary[] summaries = statistics.getSignalStrengthSummaries();
        for (int s = 0; s < summaries.length; ++s) {
            QuantityID id = null;
            // Summaries with neither source id, or whose id maps to no quantity, are skipped.
            if (summaries[s].hasLogicalSignalSourceId()) {
                long logicalId = summaries[s].getLogicalSignalSourceId();
                id = strengthSupport.getQuantityIdForSource(logicalId);
            } else if (summaries[s].hasPhysicalSignalSourceId()) {
                long physicalId = summaries[s].getPhysicalSignalSourceId();
                id = strengthSupport.getQuantityByPhysicalSignalSourceId(physicalId);
            }
            if (id != null) {
                accumulator.quantities.add(id);
                int groupNumber = quantityService.getQuantityGroup(id.getIdNumber());
                // Takes the maximum, not the sum: two summaries in one group with scan counts 5
                // and 8 contribute 8.
                groupSums[groupNumber] = Math.max(groupSums[groupNumber], summaries[s].getScanCount());
            }
        }
        // Values are matched to groupSums by position, as each SourceAccumulator was built with
        // the group count; weight 0.5 with a maximum of 8 adds 4.
        for (int q = 0; q < accumulator.values.length; ++q) {
            accumulator.values[q] += weight * groupSums[q];
        }
    }    
    
    @Override
    public double getTotal(int slot) {
        return accumulators[slot].total;
    }
    
    @Override
    public double getStrength(int slot) {
        return accumulators[slot].strength;
    }
    
    @Override
    public double getValue(int slot, int value) {
        return accumulators[slot].values[value];
    }
    
    /**
     * Returns the accumulator's array itself, so changes through it affect later reads.
     */
    @Override
    public QuantityID[] getQuantityIds(int slot) {
        return accumulators[slot].quantityIds;
    }

    @Override
    public ParticleStore getStore() {
        return signalSet;
    }

    @Override
    public QuantityService getQuantityService() {
        return quantityService;
    }    
}
