/*
 * Renders a calculation mode value in a combo box as the constant's name.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.visualization.options.CalculationModeEnumType.CalculationModeEnumTypeValue;

import javafx.scene.control.ListCell;

class CalculationModeListCell extends ListCell<CalculationModeEnumTypeValue> {
    
    final CalculationModeOption option;

    CalculationModeListCell(CalculationModeOption option) {
        this.option = option;
    }

    @Override
    public void updateItem(CalculationModeEnumTypeValue item, boolean empty) {
        super.updateItem(item, empty);
        if (item != null) {
            // Uses name(), so the label is the enum identifier rather than a localized message.
            setText(item.name());
        }
    }
}
