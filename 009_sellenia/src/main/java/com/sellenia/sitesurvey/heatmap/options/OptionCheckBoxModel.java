/*
 * Wraps a JavaFX CheckBox whose selected property holds an option's on/off state, and reports
 * changes through UpdateListener.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.commons.event.UpdateListener;

import javafx.scene.control.CheckBox;

public class OptionCheckBoxModel {

    private CheckBox checkbox;

    public OptionCheckBoxModel() {
        checkbox = new CheckBox();
    }

    public CheckBox getCheckBox() {
        return checkbox;
    }

    public void setEnabled(boolean enabled) {
        checkbox.selectedProperty().set(enabled);
    }

    public boolean isEnabled() {
        return checkbox.isSelected();
    }

    public void addUpdateListener(UpdateListener listener) {
        // Invalidation listener, so it runs when the selection changes, whether the user clicks or
        // setEnabled sets it.
        checkbox.selectedProperty().addListener(observable -> listener.stateUpdated());
    }
}
