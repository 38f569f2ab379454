package com.sellenia.sitesurvey.ui.combobox;

import javafx.collections.ObservableList;

/**
 * Interface which defines the data which needs to be provided to a {@model SearchableComboBox}.
 *
 * @param <E> Type that needs to be searchable.
 */
public interface SearchableComboBoxData<E> extends ComboBoxData<E> {

    /**
     * Live list of recently selected items, refreshed through updateRecentlySelectedItems.
     */
    ObservableList<E> mostRecentlySelectedItemsProperty();

    void updateRecentlySelectedItems();
}
