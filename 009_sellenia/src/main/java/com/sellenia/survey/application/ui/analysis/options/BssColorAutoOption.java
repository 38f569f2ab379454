/*
 * Wraps a checkbox that turns automatic signal strength selection (BSS coloring) on or off, shown
 * without a side label. The OptionCheckBoxModel owns the checkbox. This class only sets its text
 * and tooltip, which are fixed English strings rather than Messages lookups, and exposes both
 * model and checkbox.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.options.OptionCheckBoxModel;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;

public class BssColorAutoOption extends VisualizationOption {

    private final CheckBox enabledCheckBox;
    private final OptionCheckBoxModel bssColorAutoModel;

    public BssColorAutoOption() {
        super();
        // The model must exist first, because the checkbox styled and placed below is the model's
        // own instance.
        this.bssColorAutoModel = new OptionCheckBoxModel();
        this.enabledCheckBox = bssColorAutoModel.getCheckBox();
        setupCheckBox();
        optionWithoutLabel(enabledCheckBox);
    }

    private void setupCheckBox() {
        enabledCheckBox.setText("Experimental: Automatic Signal Strength level (BSS coloring)");
        enabledCheckBox.setTooltip(new Tooltip(
                "When enabled, minimum signal strength (packet detect) level is selected automatically based on " +
                    "rules defined in IEEE802.11ax. The implementation selects PD level for each slot based on " +
                    "associated AP type, TX power and number of streams. Highest allowed PD level is selected."));
    }

    public OptionCheckBoxModel getBssColorAutoModel() {
        return bssColorAutoModel;
    }

    /**
     * Returns the same CheckBox held by the model, so state changes through either getter affect
     * one control.
     */
    public CheckBox getBssColorAutoCheckBox() {
        return enabledCheckBox;
    }
}
