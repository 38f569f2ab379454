/*
 * Wraps a check box supplied by an OptionCheckBoxModel as an unlabeled option, giving it fixed
 * English text and a tooltip. The model and that same check box are exposed through getters so
 * callers can read or bind its state.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.options.OptionCheckBoxModel;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;

public class LQForRadiosOption extends VisualizationOption {

    private final CheckBox enabledCheckBox;
    private final OptionCheckBoxModel checkBoxModel;

    public LQForRadiosOption() {
        checkBoxModel = new OptionCheckBoxModel();
        // The check box belongs to the model, so both getters act on one control.
        enabledCheckBox = checkBoxModel.getCheckBox();
        setupCheckBox();
        optionWithoutLabel(enabledCheckBox);
    }

    private void setupCheckBox() {
        enabledCheckBox.setText("Calculate for radios");
        enabledCheckBox.setTooltip(new Tooltip("When enabled, visualization will not create full " +
                "simulated LQ (based on walls and environment model) but it will calculate LQ model " +
                "for existing radios. They can be either simulated or measured based on survey data"));
    }

    public OptionCheckBoxModel getModel() {
        return checkBoxModel;
    }

    public CheckBox getCheckBox() {
        return enabledCheckBox;
    }
}
