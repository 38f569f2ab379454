/*
 * Pairs a context with two timestamp stores. One is a list that keeps arrival order and
 * duplicates; the other is a sorted set. addTimestamp fills only the list and addSortedTimestamp
 * fills only the set.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Context;

import java.util.LinkedList;
import java.util.TreeSet;

/**
 * simple container for context:time_list
 */
public class ContextEntry {
	Context context;
	LinkedList timestampList;
	TreeSet timestampSet;

	public ContextEntry(Context aContext) {
		this.timestampList = new LinkedList();
		this.timestampSet = new TreeSet();
		this.context = aContext;
	}

	public TreeSet getTimestampSet() {
		return timestampSet;
	}

	public boolean addTimestamp(long aNum) {
		return timestampList.add(Long.valueOf(aNum));
	}

	/**
	 * Returns false when the same timestamp is already in the set, because the set drops
	 * duplicates.
	 */
	public boolean addSortedTimestamp(long aNum) {
		return timestampSet.add(Long.valueOf(aNum));
	}

	public Context getContext() {
		return context;
	}
}
