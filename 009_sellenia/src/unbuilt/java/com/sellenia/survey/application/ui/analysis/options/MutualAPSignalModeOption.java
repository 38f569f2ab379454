/*
 * Builds the labeled mutual AP signal mode chooser. MutualAPSignalModeModel supplies the combo
 * box, which is sized, given a tooltip and fitted with MutualAPSignalModeListCell cells for its
 * button and rows, then added through optionWithLabel.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.MutualAPSignalModeModel;
import com.sellenia.visualization.options.MutualAPSignalUsageModeEnumType;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Tooltip;

public class MutualAPSignalModeOption extends VisualizationOption {

    private final ComboBox<MutualAPSignalUsageModeEnumType.MutualAPSignalUsageModeEnumTypeValue> mutualAPSignalModeComboBox;
    private final MutualAPSignalModeModel mutualAPSignalModeModel;

    public MutualAPSignalModeOption() {
        mutualAPSignalModeModel = new MutualAPSignalModeModel();
        // The combo box comes from the model, so selections act on the model's own control, and
        // both are exposed through getters.
        mutualAPSignalModeComboBox = mutualAPSignalModeModel.getComboBox();
        setupComboBox();
        // The label text is looked up with the literal key "Mutual AP signals".
        optionWithLabel(mutualAPSignalModeComboBox, Messages.getString("Mutual AP signals"));
    }

    private void setupComboBox() {
        mutualAPSignalModeComboBox.setPrefWidth(325);
        mutualAPSignalModeComboBox.setTooltip(new Tooltip("Tooltip"));
        mutualAPSignalModeComboBox.setButtonCell(new MutualAPSignalModeListCell(this));
        mutualAPSignalModeComboBox.setCellFactory(view -> new MutualAPSignalModeListCell(this));
    }

    public MutualAPSignalModeModel getSignalUsageModeModel() {
        return mutualAPSignalModeModel;
    }

    public ComboBox<MutualAPSignalUsageModeEnumType.MutualAPSignalUsageModeEnumTypeValue> getMutualAPSignalModeComboBox() {
        return mutualAPSignalModeComboBox;
    }
}
