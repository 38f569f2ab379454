package com.sellenia.math.util;

/**
 * Sparse map from item IDs in [0,size) to a value and a belief, built on Marker. Only marked items
 * count as stored; clearing leaves earlier numbers in the arrays, so reads must check the mark
 * first.
 */
public class FuzzyDoubleLookup extends Marker {
    private double[] values;
    private double[] beliefs;

    /**
     * Creates a lookup map that can store the value a maximum of size items, with the item IDs
     * in the interval [0,size[. 
     * 
     * @param size the maximum number of items this instance can store.
     */
    public FuzzyDoubleLookup(int size) {
        super(size);
        values = new double[size];
        beliefs = new double[size];
    }

    /**
     * Creates a copy of the given other FuzzyDoubleLookup.
     * @param other the other FuzzyDoubleLookup to copy
     */
    public FuzzyDoubleLookup(FuzzyDoubleLookup other) {
        super(other);
        values = new double[other.values.length];
        beliefs = new double[other.beliefs.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = other.values[i];
            beliefs[i] = other.beliefs[i];
        }
    }

    /**
     * Copies the values and marks from the other FuzzyDoubleLookup to this instance.
     * @param other the other FuzzyDoubleLookup to copy
     */
    public void copy(FuzzyDoubleLookup other) {
        super.copy(other);
        // Runs after super.copy, so it walks the marks just copied from other. Slots not marked
        // there keep whatever this instance held before.
        for (int i = 0; i < markedCount; i++) {
            int item = marked[i];
            values[item] = other.values[item];
            beliefs[item] = other.beliefs[item];
        }
    }

    public void storeValue(int item, double value, double belief) {
        setMark(item);
        values[item] = value;
        beliefs[item] = belief;
    }

    /**
     * Copies the values from the given other FuzzyDoubleLookup to this instance. 
     * @param other the other lookup to copy
     */
    public void storeValues(FuzzyDoubleLookup other) {
        // getMarkedCount and getMarked also cover the case where other is all-marked, and then
        // every item ID in turn is copied.
        for (int i = 0; i < other.getMarkedCount(); i++) {
            int itemId = other.getMarked(i);
            this.storeValue(itemId, other.lookupValue(itemId), other.lookupBelief(itemId));
        }
    }

    /**
     * Adds the given value to the stored value of the item. Adding will cause the belief
     * to be updated to the maximum of the old belief and the new belief.
     * @param item the item ID
     * @param value the value to add to the item
     * @param belief the belief related to the value
     */
    public void updateValue(int item, double value, double belief) {
        // The first update stores rather than adds, because an unmarked slot may still hold a
        // value from before a clear.
        if (!hasMark(item)) {
            storeValue(item, value, belief);
        } else {
            values[item] += value;
            beliefs[item] = Math.max(beliefs[item], belief);
        }
    }

    /**
     * If the new value is greater than currently stored the value will be re-set to the given value and 
     * the belief will also be updated.
     * If the new value is smaller than the currently stored value they will be left unchanged.
     * 
     * If there was no value set previously for the given item the given value and belief will be set.
     * @param item the item ID
     * @param value the value to store for the item
     * @param belief the belief for the new value
     */
    public void updateIfGreater(int item, double value, double belief) {
        if (!hasMark(item)) {
            storeValue(item, value, belief);
        } else if (value > values[item]) {
            this.values[item] = value;
            this.beliefs[item] = belief;
        }
    }

    /**
     * @return the stored value for the given item, or double.NaN if no value was set
     */
    public double lookupValue(int item) {
        // NaN marks a missing item. Test with hasValue or Double.isNaN, since NaN never compares
        // equal.
        return hasMark(item) ? values[item] : Double.NaN;
    }

    /**
     * @return the stored belief for the given item, or double.NaN if no value was set
     */
    public double lookupBelief(int item) {
        return hasMark(item) ? beliefs[item] : Double.NaN;
    }

    public boolean hasValue(int item) {
        return hasMark(item);
    }

    /**
     * Reads the raw array without checking the mark. This may return a value left over from before
     * a clear, or 0 for a slot never written.
     */
    public double getValue(int item) {
        return values[item];
    }

    public double getBelief(int item) {
        return beliefs[item];
    }

}
