/*
 * Callback contract for selecting one item, toggling one item's selection, or clearing all
 * selection.
 */
package com.sellenia.commons.event;

public interface APSelectionListener<T> {
	
	void select(T t);

	void toggleSelection(T t);

	void clearSelection();

}
