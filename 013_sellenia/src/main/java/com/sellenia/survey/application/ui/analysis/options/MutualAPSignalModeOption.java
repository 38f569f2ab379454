/*
 * Wraps the combo box owned by a MutualAPSignalModeModel in a labelled analysis option. The
 * constructor takes the box from the model, sets its width, tooltip and cell rendering, and then
 * hands it to optionWithLabel under the "Mutual AP signals" text from Messages. The closed box and
 * each dropdown row show a mode by the string its getLocalizationKey() returns. Callers reach the
 * model and the box through the two getters.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.MutualAPSignalModeModel;
import com.sellenia.visualization.options.MutualAPSignalUsageModeEnumType.MutualAPSignalUsageModeEnumTypeValue;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;

public class MutualAPSignalModeOption extends VisualizationOption{

    private final ComboBox<MutualAPSignalUsageModeEnumTypeValue> mutualAPSignalModeComboBox;
    /**
     * Created with the instance; the constructor reads the combo box from it once, so this model
     * must exist before that read.
     */
    private final MutualAPSignalModeModel mutualAPSignalModeModel = new MutualAPSignalModeModel();

    public MutualAPSignalModeOption() {

        // Must run before setupComboBox and optionWithLabel, which both work on this field.
        mutualAPSignalModeComboBox = mutualAPSignalModeModel.getComboBox();
        setupComboBox();
        optionWithLabel(mutualAPSignalModeComboBox, Messages.getString("Mutual AP signals"));
    }

    private void setupComboBox() {
        mutualAPSignalModeComboBox.setPrefWidth(315);
        mutualAPSignalModeComboBox.setTooltip(new Tooltip("Tooltip"));
        // The button cell draws the chosen value in the closed box, and the factory gives each
        // dropdown row its own cell, so both show the same text.
        mutualAPSignalModeComboBox.setButtonCell(new MutualAPSignalModeListCell());
        mutualAPSignalModeComboBox.setCellFactory((lv) -> new MutualAPSignalModeListCell());
    }

    private class MutualAPSignalModeListCell extends ListCell<MutualAPSignalUsageModeEnumTypeValue> {

        @Override
        public void updateItem(MutualAPSignalUsageModeEnumTypeValue mode, boolean empty) {
            super.updateItem(mode, empty);
            // Text is set only for a non-null mode.
            if (mode != null) {
                setText(mode.getLocalizationKey());
            }
        }
    }

    public MutualAPSignalModeModel getSignalUsageModeModel() {
        return mutualAPSignalModeModel;
    }

    public ComboBox<MutualAPSignalUsageModeEnumTypeValue> getMutualAPSignalModeComboBox() {
        return mutualAPSignalModeComboBox;
    }


}
