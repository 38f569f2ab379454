package com.sellenia.sitesurvey.ui.combobox;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Callback that draws the selected item into its label inside the parent HBox.
 */
@FunctionalInterface
public interface SelectedItemLabelPainter<I> {

    /**
     * Updates the label graphics for the provided selected item.
     *
     * @param parent {@link HBox} parent.
     * @param label label to update.
     * @param item being selected.
     */
    void paint(HBox parent, Label label, I item);

}
