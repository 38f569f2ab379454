package com.sellenia.tracking;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Merges a stream of ranges into non-overlapping
 * start and end boundary keys.
 *
**/
public class RangeMerger {
    /**
     * pending holds alternating start and end keys in ascending order.
     */
    private LinkedList pending = new LinkedList();
    Comparable rangeStart = null;
    Comparable rangeEnd = null;
    private ComparisonRule comparator = ComparisonRule.DEFAULT_RULE;
    /**
     * These counters are static, so they sum over all instances.
     */
    public static long addCount = 0;
    public static long mergeCount = 0;
    public RangeMerger() {}
    public RangeMerger(ComparisonRule comparator) {
        this.comparator = comparator;
    }
    
    /**
     * Overlapping consecutive ranges are merged; otherwise the
     * previous range is inserted and the new one becomes current.
    **/
    public void addRange(Comparable begin, Comparable end) {
        addCount++;
        // Ranges that touch or overlap are merged when the rule matches. For example, [1,5] then
        // [5,8] become [1,8], while [1,5] then [6,8] flush [1,5].
        if (rangeStart != null) {
            if (comparator.matches(rangeStart, begin)
            && rangeEnd.compareTo(begin) >= 0
            && rangeStart.compareTo(end) <= 0) {
                // same or overlapping intervals, only merge
                if (begin.compareTo(rangeStart) < 0) {
                    rangeStart = begin; 
                }
                if (end.compareTo(rangeEnd) > 0) {
                    rangeEnd = end; 
                }
                mergeCount++;
            } else {
                // flush start and initialize new
                insertRange(rangeStart, rangeEnd);
                rangeStart = begin;
                rangeEnd = end;
            }
        } else {            
            rangeStart = begin;
            rangeEnd = end;
        }
    }    
    
    public PairwiseConstraintChecker toRangeSet() {
        // The current range is flushed and cleared. pending is kept, so a later call also returns
        // the earlier keys.
        if (rangeStart != null) {
            insertRange(rangeStart, rangeEnd);
            rangeStart = null;
            rangeEnd = null;
        }
        SortKey[] rangesFull = (SortKey[]) pending.toArray(
        new SortKey[pending.size()]);
        return new PairwiseConstraintChecker(rangesFull);
    }
    
    /**
     * For example, with pending holding start 10 and end 20, inserting [5,15] adds start 5 and
     * removes start 10, leaving [5,20].
     */
    public void insertRange(Comparable intervalStart, Comparable intervalEnd) {
        boolean inRange = false;
        ListIterator start = pending.listIterator();
        
        boolean mergedStart = false;
        while (start.hasNext() && !mergedStart) {
            SortKey entry = (SortKey) start.next();
            int compare = intervalStart.compareTo(entry.key);
            if (compare < 0) {
                // exclusive, before current entry, fill gap to previous
                if (!inRange) {
                    // When the start lands inside an existing range, no key is added and the
                    // cursor only steps back.
                    start.previous();
                    start.add(new SortKey(intervalStart, true));
                } else {
                    start.previous();
                }
                mergedStart = true;
            } else if (compare == 0) {
                // equal or on border between equal entries
                if (!entry.ascending) {
                    start.remove();
                }
                mergedStart = true;
            } else {
                inRange = entry.ascending;
            }
        }        
        // The start lies past every key, so both keys are appended.
        if (!mergedStart) {
            pending.add(new SortKey(intervalStart, true));
            pending.add(new SortKey(intervalEnd, false));
            return;
        } // else search merge end, add keys later if needed
        
        // iterate from after start insertion (or greater value)
        boolean mergedEnd = false;
        while (start.hasNext() && !mergedEnd) {
            SortKey entry = (SortKey) start.next();
            int compare = intervalEnd.compareTo(entry.key);
            if (compare > 0) {                
                // inclusive, covers this entry, delete
                start.remove();
            } else if (compare == 0) {
                // equal or on border between equal entries
                if (entry.ascending) {
                    start.remove();
                }
                mergedEnd = true;
            } else {
                // The end falls in a gap and gets a new key. Before an end key, the existing end
                // already covers it.
                if (entry.ascending) {
                    start.previous();
                    start.add(new SortKey(intervalEnd, false));
                }
                mergedEnd = true;
            }
        }
        
        // The end lies past every key, so it becomes the last key.
        if (!mergedEnd) {
            pending.add(new SortKey(intervalEnd, false));
        }
    }
}
