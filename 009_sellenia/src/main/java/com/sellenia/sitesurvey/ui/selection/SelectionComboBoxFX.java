/*
 * Binds a JavaFX ComboBox to an ObjectSelection model in both directions. The model's options and
 * selected object are pushed into the box on the JavaFX thread, and the user's choice is sent back
 * to the model on the AWT thread. The updating flag marks changes made by this class, so the box's
 * action handler does not echo them back into the model. Listeners added to the model keep the box
 * in step after the first call.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.List;

import javafx.scene.control.ComboBox;

public class SelectionComboBoxFX<T>  {

    /**
     * True only while a JavaFX-thread runnable below is changing the items or the value, which can
     * fire the combo box's action handler.
     */
    private boolean updating;

    public void updateComboBox(ComboBox<T> comboBox, ObjectSelection<T> model) {
        updateComponentOptionsFromModel(comboBox, model);
        updateComponentSelectionFromModel(comboBox, model);
        comboBox.setOnAction(event -> {
            if(!updating)
                SwingUtilitiesSellenia.runInAwtThread(() -> model.select(comboBox.getValue()));
        });
        model.addSelectionUpdateListener(
                () -> updateComponentSelectionFromModel(comboBox, model));
        model.addOptionsUpdateListener(
                () -> updateComponentOptionsFromModel(comboBox, model));
    }

    @SuppressWarnings("unchecked")
    private void updateComponentOptionsFromModel(ComboBox<T> comboBox,
            ObjectSelection<T> model) {
        // Options are read on the calling thread, so the later JavaFX runnable works on this list
        // rather than reading the model again.
        List<T> options = model.getOptions();
        JavaFXUtil.runLaterInJfxThread(() -> {
            updating = true;
            try {
                comboBox.getItems().setAll(options);
                // An empty option list disables the box so there is nothing to pick.
                comboBox.setDisable(options.isEmpty());
            } finally {
                updating = false;
            }
        });
    }

    private void updateComponentSelectionFromModel(ComboBox<T> comboBox,
            ObjectSelection<T> model) {
        // Read before the handoff, so the JavaFX thread shows the selection as it was when the
        // update was requested.
        T selected = model.getSelectedObject();
        JavaFXUtil.runLaterInJfxThread(() -> {
            updating = true;
            try {
                comboBox.setValue(selected);
            } finally {
                updating = false;
            }
        });
    }
}
