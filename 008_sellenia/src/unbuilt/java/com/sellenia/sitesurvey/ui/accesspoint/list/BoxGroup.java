/*
 * Keeps one keyed group of values in comparator order, along with an expanded/collapsed flag that
 * the view uses to show or hide the group's boxes. Values are inserted at their sorted position. A
 * value whose sort key has changed can be checked with isElementSorted, so the model can re-place
 * it.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BoxGroup<KEY,VALUE>{
	
	private final KEY key;
	private final List<VALUE> elements;
	private boolean expanded;
	private final Comparator<VALUE> valueComparator;
	
	public BoxGroup(KEY key,Comparator<VALUE> valueComparator) {
		this.key = key;
		this.valueComparator = valueComparator;
		this.elements = new ArrayList<VALUE>();
		this.expanded = true;
	}

	public KEY getKey() {
		return key;
	}

	public List<VALUE> listElements() {
		// Returns a copy, so callers can iterate while the group changes.
		return new ArrayList<VALUE>(elements);
	}

	public void add(VALUE element) {
		// Duplicates are judged by equals, not by the comparator, so two equal-ranking values can
		// both be held.
		if(elements.contains(element)) {
			return;
		}
		elements.add(insertIndexFor(element),element);
	}

	private int insertIndexFor(VALUE element) {
		int insertionIndex = binarySearch(element);
		// A miss returns -(insertion point)-1: for example, -3 gives index 2. A comparator tie
		// returns the tied index, so the new value goes before the tied one.
		if(insertionIndex<0) {
			return -(insertionIndex+1);
		}
		return insertionIndex;
	}

	private int binarySearch(VALUE element) {
		return Collections.binarySearch(elements, element, valueComparator);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean contains(VALUE element) {
		return elements.contains(element);
	}

	public void remove(VALUE element) {
		elements.remove(element);
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public int getNumberOfElements() {
		return elements.size();
	}

	public int indexOf(VALUE element) {
		int index = binarySearch(element);
		// A comparator tie can land on a different element, so when equals fails this falls back
		// to a linear scan.
		if(index >= 0 && elements.get(index).equals(element)) {
			return index;
		}else {
			return elements.indexOf(element);
		}
	}

	/**
	 * Compares only with the direct neighbours. The model calls it only after checking contains.
	 */
	public boolean isElementSorted(VALUE element) {
		int index = elements.indexOf(element);
		int indexOfElementBefore = index - 1;
		if(indexOfElementBefore >= 0) {
			VALUE elementBefore = this.elements.get(indexOfElementBefore);
			if(valueComparator.compare(elementBefore,element)>0) {
				return false;
			}
		}
		int indexOfElementAfter = index + 1;
		if(indexOfElementAfter < this.elements.size()) {
			VALUE elementAfter = this.elements.get(indexOfElementAfter);
			if(valueComparator.compare(element, elementAfter)>0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return String.format("%s<%s>", getClass().getSimpleName(),key);
	}
	
	

}
