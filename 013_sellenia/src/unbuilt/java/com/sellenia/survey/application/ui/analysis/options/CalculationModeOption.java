/*
 * Presents the calculation mode as a labelled combo box backed by CalculationModeModel, drawing
 * entries with CalculationModeListCell.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.options.CalculationModeModel;
import com.sellenia.visualization.options.CalculationModeEnumType.CalculationModeEnumTypeValue;

import javafx.scene.control.ComboBox;

public class CalculationModeOption extends VisualizationOption {
    
    private final ComboBox<CalculationModeEnumTypeValue> calculationModeComboBox;
    private final CalculationModeModel calculationModeModel = new CalculationModeModel();

    public CalculationModeOption() {
        calculationModeComboBox = calculationModeModel.getComboBox();
        setupComboBox();
        // The label is a fixed English string rather than a Messages lookup, and unlike its
        // sibling options this one sets no tooltip.
        optionWithLabel(calculationModeComboBox, "Calculation mode");
    }
    
    private void setupComboBox() {
        calculationModeComboBox.setPrefWidth(315.0);
        // The cells get this option, and the same class draws the closed box and the list.
        calculationModeComboBox.setButtonCell(new CalculationModeListCell(this));
        calculationModeComboBox.setCellFactory(listView -> new CalculationModeListCell(this));
    }

    public CalculationModeModel getCalculationModeModel() {
        return calculationModeModel;
    }
    
    public ComboBox<CalculationModeEnumTypeValue> getCalculationModeComboBox() {
        return calculationModeComboBox;
    }
}
