/*
 * Binds a JavaFX CheckBox to a Boolean ObservableValue2 in both directions. User clicks write the
 * box state to the model on the AWT thread, and model updates set the box on the JavaFX thread.
 * The updating flag marks programmatic changes so that they are not passed back to the model as
 * user actions.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.accesspoint.ObservableValue2;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import javafx.scene.control.CheckBox;

public class SelectionCheckBoxFX {
    /**
     * Updating component from model
     */
    private boolean updating;

    public void updateCheckBox(final CheckBox checkBox, final ObservableValue2<Boolean> model) {
        // Syncs the box with the model once before the action handler and model listener are
        // attached.
        updateComponentSelectionFromModel(checkBox, model);
        checkBox.setOnAction(event -> {
            if (!updating) {
                SwingUtilitiesSellenia.runInAwtThread(() -> model.setValue(checkBox.isSelected()));
            }
        });
        model.addUpdateListener(() -> updateComponentSelectionFromModel(checkBox, model));
    }

    private void updateComponentSelectionFromModel(final CheckBox checkBox, final ObservableValue2<Boolean> model) {
        // The value is read on the calling thread and applied later on the JavaFX thread, so the
        // box shows the value as of the notification.
        Boolean selected = model.getValue();
        JavaFXUtil.runLaterInJfxThread(() -> {
            updating = true;
            try {
                checkBox.setSelected(selected);
            } finally {
                updating = false;
            }
        });
    }

}
