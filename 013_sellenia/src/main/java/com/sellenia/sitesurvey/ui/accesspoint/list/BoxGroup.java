/*
 * Holds one keyed group of values kept in the order of a supplied comparator, plus an expanded
 * flag for display. Insertion finds its slot by binary search, so the list stays sorted only while
 * stored values keep their comparator order; isElementSorted lets a caller detect when an in-place
 * change broke that order. Values already present under equals are not added twice, and
 * listElements hands out a copy.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BoxGroup<KEY, VALUE> {

    private final Comparator<VALUE> valueComparator;
    private final List<VALUE> elements;
    private final KEY key;
    private boolean expanded;

    public BoxGroup(KEY key, Comparator<VALUE> comparator) {
        this.key = key;
        this.valueComparator = comparator;
        this.elements = new ArrayList<>();
        this.expanded = true;
    }

    public KEY getKey() {
        return key;
    }

    public List<VALUE> listElements() {
        return new ArrayList<VALUE>(elements);
    }

    public void add(VALUE value) {
        if (elements.contains(value)) {
            return;
        }
        int index = insertIndexFor(value);
        elements.add(index, value);
    }

    public void update(VALUE value) {
        // The value must already be present: an index of -1 makes set throw.
        int indexOf = indexOf(value);
        elements.set(indexOf, value);
    }

    private int insertIndexFor(VALUE value) {
        int position = binarySearch(value);
        // Collections.binarySearch encodes a missing value as -(insertion point) - 1; with
        // elements comparing as 1 and 3, inserting 2 returns -2, which becomes index 1.
        if (position < 0) {
            return -(position + 1);
        } else {
            return position;
        }
    }

    private int binarySearch(VALUE value) {
        return Collections.binarySearch(elements, value, valueComparator);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean contains(VALUE value) {
        return elements.contains(value);
    }

    public void remove(VALUE value) {
        elements.remove(value);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public int getNumberOfElements() {
        return elements.size();
    }

    public int indexOf(VALUE value) {
        int index = binarySearch(value);
        // A binary hit only proves the candidate compares equal; when it is a different object
        // under equals, or the list has fallen out of order, the linear scan below decides.
        if (index >= 0 && index < elements.size()) {
            VALUE candidate = elements.get(index);
            if (candidate.equals(value)) {
                return index;
            }
        }
        return elements.indexOf(value);
    }

    @Override
    public String toString() {
        return String.format("%s<%s>", //
                getClass().getSimpleName(), //
                key //
                );
    }

    /**
     * Checks only the immediate neighbours of the value's current position, which is enough when
     * the rest of the list is in order.
     */
    public boolean isElementSorted(VALUE value) {
        int position = elements.indexOf(value);
        int left = position - 1;
        if (left >= 0) {
            VALUE leftValue = elements.get(left);
            int compare = valueComparator.compare(leftValue, value);
            if (compare > 0) {
                return false;
            }
        }
        int right = position + 1;
        if (right < elements.size()) {
            VALUE rightValue = elements.get(right);
            int compare = valueComparator.compare(value, rightValue);
            if (compare > 0) {
                return false;
            }
        }
        return true;
    }

}
