package com.sellenia.math.util;

import java.util.Arrays;

/**
 * A marker marks items with a running integer, so that clearing is fast.
 * 
 */
public class Marker {
    private int[] marks;
    protected int[] marked;
    private int[] markPos;
    private int mark;
    protected int markedCount;
    private boolean allMarked;
    
    /**
     * Creates a Marker that can maximally mark maxSize items.
     * @param maxSize the maximum number of items that this Marker may mark.
     */
    public Marker(int maxSize) {
        this.marks = new int[maxSize];
        this.marked = new int[maxSize];
        this.markPos = new int[maxSize];
        // Starts at 1 so the zero-filled marks array means nothing is marked. fullReset and
        // clearMark also use 0 as unmarked.
        this.mark = 1;
        this.markedCount = 0;
        this.allMarked = false;
    }

    /**
     * Creates a Marker that is a copy of the other Marker
     * @param other the Marker instance to copy
     */
    public Marker(Marker other) {
        this(other.marks.length);
        copy(other);
    }

    public void copy(Marker other) {
        // Loops over this instance's size, so other must be at least as large or an
        // ArrayIndexOutOfBoundsException follows.
        for (int i = 0; i < marks.length; ++i) {
            marks[i] = other.marks[i];
            marked[i] = other.marked[i];
            markPos[i] = other.markPos[i];
        }
        this.mark = other.mark;
        this.markedCount = other.markedCount;
        this.allMarked = other.allMarked;
    }

    /**
     * Clear this Marker. After calling this method, no items in this Marker
     * are marked, although the internal data structures remember old values.
     * This method is pretty fast, except when there have been so many calls
     * to clear(), that the mark index has reached Integer.MAX_VALUE. In the later case
     * we have to call fullReset() to reset the internal data structures.
     */
    public void clear() {
        // Before the counter can wrap, marks are zeroed and numbering restarts at 1, so no stale
        // entry can match a reused number.
        if (++ mark == Integer.MAX_VALUE) {
            fullReset();
        } else {
            this.markedCount = 0;
            this.allMarked = false;
        }
    }

    /**
     * Clears only if we don't have the same mark index.
     * @param newMark the new mark number
     */
    public void clearIfNecessary(int newMark) {
        if (newMark != mark) {
            // Going back to a lower number could revive stale entries equal to newMark, so
            // everything is reset first. Going forward needs no reset, because no entry holds a
            // number above the current mark. newMark must not be 0, since reset entries hold 0.
            if (newMark < mark) {
                fullReset();
            }
            mark = newMark;
            markedCount = 0;
            allMarked = false;
        }
    }

    /**
     * Clears this Marker and also resets all the internal data.
     * This is useful if we want to make sure that the data
     * structures always contain zeros when testing and thus 
     * make debuging easier.
     */
    public void fullReset() {
        // marked and markPos are not cleared; they are only read below markedCount.
        Arrays.fill(marks, 0);
        this.mark = 1;
        this.markedCount = 0;
        this.allMarked = false;
    }
    
    /**
     * Returns the maximum number of elements this Marker can mark
     * @return the maximum number of elements this Marker can mark
     */
    public int getMaximumSize() {
        return marks.length;
    }

    /**
     * The mark index is incremented in clear().
     * This is the index that is used in setMark
     * @return the current mark index is incremented in clear()
     */
    public int getMark() {
    	return mark;
    }
    
    public void setMark(int item) {
        // Marking an item twice does nothing, so marked never holds duplicates. The item must lie
        // in [0,maxSize).
        if (marks[item] != mark) {
            marks[item] = mark;
            markPos[item] = markedCount;
            marked[markedCount ++] = item;
        }
    }
    
    /**
     * Notice that this method is slow if allMarked is true, since then every other item is marked
     * one by one, so if you plan to make many removals from a Marker where markAll has been called,
     * then it is better to call clear and then setMark for some elements.
     * (Otherwize calls to isAllMarked will help to increase performance.)
     * 
     * @param item
     */
    public void clearMark(int item) {
    	// Reset all and mark every item except the given one
    	if (allMarked) {
    	    // Turns the blanket mark into explicit marks for every other item, in O(maxSize).
    	    // marks[i] is zeroed first so setMark adds each item again even if it already held the
    	    // current mark.
    	    markedCount = 0;
    	    for (int i = 0; i < marks.length; i++) {
    	        marks[i] = 0;
    	        if (i != item) {
    	            setMark(i);
    	        }
    	    }
    	    
    	    allMarked = false;
    	} else if (marks[item] == mark) {
            // Swap-remove: the last listed item moves into the removed item's slot. Example:
            // marked [4,7,9] minus 4 gives [9,7]. Removing the last listed item writes it onto
            // itself.
            marks[item] = 0;
            markedCount --;
            int lastMarked = marked[markedCount];
            marked[markPos[item]] = lastMarked;
            markPos[lastMarked] = markPos[item];
        }
    }
    
    public boolean hasMark(int item) {
        return allMarked ? true : marks[item] == mark;
    }
    
    public boolean hasSameMarks(Marker other) {
    	if (this.markedCount != other.markedCount) {
    		return false;
    	}
    	
    	// Equal counts plus containment give set equality, because marked has no duplicates; order
    	// does not matter.
    	for (int i = 0; i < this.markedCount; i++) {
    		if (!other.hasMark(this.marked[i])) {
    			return false;
    		}
    	}
    	
    	return true;
    }

    /** Returns whether the given item is directly marked, without considering total marking.
     * 
     * @param item 
     * @return whether the given item is directly marked 
     */
    public boolean reallyHasMark(int item) {
        return marks[item] == mark;
    }

    public int getMarkedCount() {
        // Together with getMarked, under allMarked this lists every item 0..size-1.
        return allMarked ? marks.length : this.markedCount;
    }

    public int getReallyMarkedCount() {
        return this.markedCount;
    }
    
    public int getMarked(int num) {
        return allMarked ? num : marked[num];
    }
    
    /** Marks all items. After this all items are marked and the blanket marking can be removed
     * by calling clear which clears all marks.
     */
    public void markAll() {
        // Explicit marks are kept; clear() removes both them and the blanket mark.
        allMarked = true;
    }
    
    public boolean isAllMarked() {
        return allMarked;
    }
    
    public void setMarks(Marker other) {
    	if (!allMarked) { 
	        if (other.allMarked) {
	            allMarked = true;
	        } else {
	            for (int i = 0; i < other.getMarkedCount(); i++) {
	                setMark(other.getMarked(i));
	            }
	        }
        }
    }
    
    public void clearMarks(Marker other) {
    	for (int i = 0; i < other.getMarkedCount(); i++) {
            clearMark(other.getMarked(i));
        }
    }
    
    @Override
    public String toString() {
    	StringBuffer buf = new StringBuffer();
    	buf.append("Marked:[");
    	for (int i = 0; i < markedCount; ++i) {
    		if (i > 0) {
    			buf.append(',');
    		}
    		buf.append(marked[i]);
    	}
    	buf.append(']');
    	return buf.toString();
    }
   
}
