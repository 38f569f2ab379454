package com.sellenia.sitesurvey.ui.project.wcsimport;

/**
 * Named tree view items.
 *
 * @param <T> Type of the object
 */
public interface Named<T> {
    /**
     * Label shown in the tree cell; getIt returns the wrapped object.
     */
    String getName();
    T getIt();
}
