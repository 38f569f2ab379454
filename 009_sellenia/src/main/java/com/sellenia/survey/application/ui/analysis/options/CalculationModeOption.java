/*
 * Shows a combo box for choosing the calculation mode, labelled "Calculation mode".
 * CalculationModeModel creates and owns the ComboBox. This class sizes it, installs
 * PassConditionListCell for both the closed button and the drop-down rows, and exposes the model
 * and control to callers.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.options.CalculationModeModel;
import com.sellenia.visualization.options.CalculationModeEnumType.CalculationModeEnumTypeValue;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class CalculationModeOption extends VisualizationOption {

    private final ComboBox<CalculationModeEnumTypeValue> calculationModeComboBox;
    private final CalculationModeModel calculationModeModel;

    public CalculationModeOption() {
        super();
        // Created before the field below, because the ComboBox is taken from the model rather than
        // built here.
        this.calculationModeModel = new CalculationModeModel();
        this.calculationModeComboBox = calculationModeModel.getComboBox();
        setupComboBox();
        optionWithLabel(calculationModeComboBox, "Calculation mode");
    }

    private void setupComboBox() {
        calculationModeComboBox.setPrefWidth(325.0);
        // The button cell and the cell factory are both set so the selected value and the list
        // rows render the same way. Setting only the factory would leave the closed box with
        // default rendering.
        calculationModeComboBox.setButtonCell(new PassConditionListCell());
        calculationModeComboBox.setCellFactory(param -> new PassConditionListCell());
    }

    public CalculationModeModel getCalculationModeModel() {
        return calculationModeModel;
    }

    public ComboBox<CalculationModeEnumTypeValue> getCalculationModeComboBox() {
        return calculationModeComboBox;
    }

    /**
     * Renders each calculation mode as its enum constant name via name(), which returns the
     * identifier exactly as declared and is not changed by any toString override.
     */
    class PassConditionListCell extends ListCell<CalculationModeEnumTypeValue> {

        @Override
        public void updateItem(CalculationModeEnumTypeValue item, boolean empty) {
            super.updateItem(item, empty);
            if (item != null) {
                setText(item.name());
            }
        }

    }
}
