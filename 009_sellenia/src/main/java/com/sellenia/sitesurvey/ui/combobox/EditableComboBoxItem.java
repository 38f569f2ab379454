/*
 * Items supply an observable display name and its current value.
 */
package com.sellenia.sitesurvey.ui.combobox;

import javafx.beans.value.ObservableStringValue;

public interface EditableComboBoxItem {

    ObservableStringValue displayValueProperty();

    String getDisplayValue();
}
