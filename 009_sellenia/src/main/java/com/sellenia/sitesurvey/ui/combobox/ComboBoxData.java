/*
 * Defines a generic combo box model as an observable selected item paired with an observable item
 * list.
 */
package com.sellenia.sitesurvey.ui.combobox;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

public interface ComboBoxData<E> {

    ObjectProperty<E> selectedItemProperty();

    ObservableList<E> itemsProperty();
}
