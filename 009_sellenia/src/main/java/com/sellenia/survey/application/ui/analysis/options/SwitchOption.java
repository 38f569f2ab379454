/*
 * Wraps a SwitchButton in a left-aligned HBox with 20 pixel spacing and adds that box as a
 * labelled option; the box is exposed so callers can place more controls beside the switch.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.ui.controls.SwitchButton;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

public class SwitchOption extends VisualizationOption {

    protected final HBox box = new HBox(20);
    protected SwitchButton toggleSwitchButton;

    public SwitchOption(final String labelText) {
        super();

        box.setAlignment(Pos.CENTER_LEFT);
        toggleSwitchButton = new SwitchButton();
        box.getChildren().add(toggleSwitchButton);
        optionWithLabel(box, labelText);
    }

    public SwitchButton getSwitch() {
        return toggleSwitchButton;
    }

    public HBox getContainerBox() {
        return box;
    }

}
