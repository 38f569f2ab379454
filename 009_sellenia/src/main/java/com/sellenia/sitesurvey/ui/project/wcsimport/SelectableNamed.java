package com.sellenia.sitesurvey.ui.project.wcsimport;

/**
 * Selectable <b>Named</b> interface implementations.
 *
 * @param <T> Type of the object.
 */
public interface SelectableNamed <T> extends Named<T> {

    boolean isSelected();

    /**
     * Returns a new item with the given flag, leaving this one unchanged.
     */
    SelectableNamed<?> copy(boolean selected);

}
