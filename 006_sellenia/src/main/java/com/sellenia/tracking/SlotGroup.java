package com.sellenia.tracking;

import java.util.Iterator;
import java.util.List;

// Written from its callers (SlotData, SlotContext, AbstractSlotCollection through SlotData, HxFilter's visitors).

/**
 * The quantities of one location that map to the same model index (slot), each with its own
 * weighted summary. Besides its slot, a group gets a running item index (assignIndex) and its
 * summaries get running ranks (reindexFrom) over all locations.
 */
public class SlotGroup {

    int index;

    int itemIndex;

    WeightedSummary[] values;

    SlotGroup(int index) {
        this.index = index;
        values = new WeightedSummary[0];
    }

    /**
     * One empty summary for each quantity (Integer) in the list, in list order.
     */
    SlotGroup(int index, List quantities) {
        this.index = index;
        values = new WeightedSummary[quantities.size()];
        int i = 0;
        for (Iterator it = quantities.iterator(); it.hasNext();) {
            values[i++] = new WeightedSummary(((Integer) it.next()).intValue());
        }
    }

    public int getSlot() {
        return index;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public int size() {
        return values.length;
    }

    public WeightedSummary getSummary(int i) {
        return values[i];
    }

    /**
     * @return the summary of the quantity, or null when the group does not hold it
     */
    public WeightedSummary getValue(int quantity) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].index == quantity) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Replaces the summaries with copies of the source's.
     */
    public void copyFrom(SlotGroup source) {
        itemIndex = source.itemIndex;
        values = new WeightedSummary[source.values.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = copy(source.values[i]);
        }
    }

    private static WeightedSummary copy(WeightedSummary source) {
        WeightedSummary copy = new WeightedSummary(source.index);
        copy.setRank(source.rank);
        copy.merge(source, 1.0);
        return copy;
    }

    /**
     * Adds one sample of the quantity. Returns false when the group does not hold it.
     */
    public boolean updateQuantity(int quantity, float value, double weight) {
        WeightedSummary summary = getValue(quantity);
        if (summary == null) {
            return false;
        }
        summary.add(value, weight);
        return true;
    }

    /**
     * Merges the given summary into the summary of the same quantity. Returns false when the
     * group does not hold it.
     */
    public boolean applyValue(WeightedSummary value, double weight) {
        WeightedSummary summary = getValue(value.index);
        if (summary == null) {
            return false;
        }
        summary.merge(value, weight);
        return true;
    }

    /**
     * Counts the weight as missing for every quantity.
     */
    public void addWeight(double weight) {
        for (int i = 0; i < values.length; i++) {
            values[i].addSample(Float.NaN, weight, weight);
        }
    }

    /**
     * Merges the source's summaries quantity by quantity; a quantity the source lacks counts the
     * weight as missing.
     */
    public void mergeFrom(SlotGroup source, double weight) {
        for (int i = 0; i < values.length; i++) {
            WeightedSummary src = source.getValue(values[i].index);
            if (src == null) {
                values[i].addSample(Float.NaN, weight, weight);
            } else {
                values[i].merge(src, weight);
            }
        }
    }

    /**
     * Sets each summary to the weighted merge of the sources' summaries at the same position.
     */
    public void combine(SlotGroup[] sources, double[] weights) {
        WeightedSummary[] group = new WeightedSummary[sources.length];
        for (int e = 0; e < values.length; e++) {
            WeightedSummary combined = new WeightedSummary(values[e].index);
            combined.setRank(values[e].rank);
            for (int s = 0; s < sources.length; s++) {
                group[s] = sources[s].values[e];
            }
            combined.mergeAll(group, weights);
            values[e] = combined;
        }
    }

    /**
     * @return the largest mean of the summaries that hold data, at least 0
     */
    public double maxValue() {
        double max = 0.0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].hasData()) {
                max = Math.max(max, values[i].getMean());
            }
        }
        return max;
    }

    /**
     * Runs once all samples are in, before the group is numbered again: clears the item index and
     * computes each summary's mean and spread from its samples.
     */
    public void reset() {
        itemIndex = 0;
        for (int i = 0; i < values.length; i++) {
            values[i].finish();
        }
    }

    public void assignIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    /**
     * Ranks the summaries from id on and returns the next free rank.
     */
    public int reindexFrom(int id) {
        for (int i = 0; i < values.length; i++) {
            values[i].setRank(id++);
        }
        return id;
    }

    /**
     * The summaries are visited only when the visitor takes the group.
     */
    public void visit(SlotVisitor visitor) {
        if (visitor.visitSlot(this)) {
            for (int i = 0; i < values.length; i++) {
                visitor.visitMeasurement(values[i]);
            }
        }
    }

    /**
     * Adds an empty summary for the quantity unless the group already holds it.
     */
    public void add(int quantity) {
        if (getValue(quantity) != null) {
            return;
        }
        WeightedSummary[] grown = new WeightedSummary[values.length + 1];
        System.arraycopy(values, 0, grown, 0, values.length);
        grown[values.length] = new WeightedSummary(quantity);
        values = grown;
    }

    public void remove(int quantity) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].index == quantity) {
                WeightedSummary[] shrunk = new WeightedSummary[values.length - 1];
                System.arraycopy(values, 0, shrunk, 0, i);
                System.arraycopy(values, i + 1, shrunk, i, values.length - i - 1);
                values = shrunk;
                return;
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{" + index + ":");
        for (int i = 0; i < values.length; i++) {
            buf.append(values[i]);
        }
        buf.append("}");
        return buf.toString();
    }
}
