package com.sellenia.tracking;

import com.sellenia.math.util.FuzzyDoubleLookup;

// Written from its callers (SortedEntryList, SignalVectorizer, ScoreSource, ObservedSignalFilter, PositionEstimator3,
// SampleBuckets, EstimateVisitor, WeightedCombiner): one measurement vector.
/**
 * A measurement vector: value and belief per quantity id, its time, the number of samples it was
 * made of, the quantity (channel) group its quantities belong to, and which weight variant it is
 * (WeightedCombiner's shifted copies). DefaultQuantityService puts every quantity in group 0 (its
 * channel grouping is never switched on), so vectors stay in slot 0.
 */
public class ScoreLookup extends FuzzyDoubleLookup {

    private long timestamp;
    private int count;
    private int slot;
    private int variantIndex;

    public ScoreLookup(long timestamp, int size) {
        super(size);
        this.timestamp = timestamp;
    }

    public ScoreLookup(ScoreLookup other) {
        super(other);
        this.timestamp = other.timestamp;
        this.count = other.count;
        this.slot = other.slot;
        this.variantIndex = other.variantIndex;
    }

    /**
     * Takes the other vector's time, sample count, group and variant along with its values.
     */
    public void copy(ScoreLookup other) {
        super.copy(other);
        this.timestamp = other.timestamp;
        this.count = other.count;
        this.slot = other.slot;
        this.variantIndex = other.variantIndex;
    }

    public int getSlot() {
        return slot;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }
}
