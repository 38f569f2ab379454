/*
 * Callbacks to select one item, toggle an item's selection, or clear the whole selection, with
 * items identified by an id of type T.
 */
package com.sellenia.sitesurvey.ui;

public interface APSelectionListener<T> {
    void select(T apId);
    void toggleSelection(T apId);
    void clearSelection();
}
