/*
 * Records which bins have been marked and the latest time seen. Four DoubleLookup tables, a
 * TopScores and an item list are sized to the slot count and cleared by reset, but nothing here
 * fills them. isEmpty is true until a mark is added and whenever the marker holds no marks.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.DoubleLookup;
import com.sellenia.math.util.Marker;
import com.sellenia.util.collections.TopScores;

import java.util.ArrayList;
import java.util.List;

public class TopScoreTracker implements PointEstimate
{

	
    DoubleLookup scores;
    DoubleLookup counts;
    DoubleLookup weights;       
    DoubleLookup totals;

    private Marker marks;
    TopScores topScores;
    List items;
    private boolean empty;

    private long lastTime;
    
    public TopScoreTracker(Tagged tagSource, SlotSource slots)
    {
        int tagCount = slots.slotCount();
        scores = new DoubleLookup(tagCount);
        counts = new DoubleLookup(tagCount);
        weights = new DoubleLookup(tagCount);
        totals = new DoubleLookup(tagCount);
        scores.setDefaultValue(0.0d);
        counts.setDefaultValue(0.0d);
        weights.setDefaultValue(0.0d);
        totals.setDefaultValue(0.0d);
        marks = new Marker(tagCount);
        topScores = new TopScores(tagCount);
        items = new ArrayList();
        this.empty = true;
        // -1 sentinel: addMark keeps the maximum, so the first time at 0 or above replaces it.
        this.lastTime = -1;
    }

    public void reset() 
    {
        scores.clear();
        counts.clear();
        weights.clear();
        totals.clear();
        marks.clear();
        items.clear();
        topScores.reset();
        this.empty = true;
        lastTime = -1;
    }

    public boolean isEmpty()
    {
        // Checks the marker as well as the flag, so clearing marks elsewhere also counts as empty.
        return empty || (marks != null && marks.getMarkedCount() == 0);
    }

 
    
    /**
     * bin indexes the Marker sized to the slot count; a smaller t never moves lastTime back.
     */
    public void addMark(int bin, long t)
    {
        marks.setMark(bin);
        empty = false;
        lastTime = Math.max(lastTime, t);
    }

	public long getLastTime() {
		return lastTime;
	}

	public int getMarkCount() {
		return marks.getMarkedCount();
	}

	/**
	 * index runs from 0 to getMarkCount() - 1 and returns the bin marked at that position.
	 */
	public int getMark(int index) {
		return marks.getMarked(index);
	}
}
