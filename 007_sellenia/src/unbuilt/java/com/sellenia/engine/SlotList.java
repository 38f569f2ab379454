/*
 * Appends value sets to a growing list and counts each addition in the owner's total; add returns
 * the new item's index, e.g. 0 for the first.
 */
package com.sellenia.engine;

import java.util.ArrayList;
import java.util.Iterator;

class SlotList {

    ArrayList items;
    int capacity;
    final SurveyDataManager owner;

    public SlotList(SurveyDataManager owner, int capacity) {
        this.owner = owner;
        this.items = new ArrayList();
        this.capacity = capacity;
    }

    public int add(ValueSet value) {
        ++owner.count;
        items.add(value);
        return items.size() - 1;
    }

    public Iterator iterator() {
        return new MeasurementSetIterator(this);
    }
}
