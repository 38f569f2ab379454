/*
 * An on/off toggle switch that swaps in its own style class and can label itself with localized On
 * or Off text that follows its selected state.
 */
package com.sellenia.sitesurvey.ui.controls;

import com.sellenia.locale.Messages;
import com.sellenia.ui.javafx.JavaFXStyle;

import org.controlsfx.control.ToggleSwitch;

public class SwitchButton extends ToggleSwitch {

    private static final String ON_TEXT = Messages.getString("SwitchButton.On");
    private static final String OFF_TEXT = Messages.getString("SwitchButton.Off");

    public SwitchButton() {
        this(true);
    }
    
    /**
     * When isBoldText is false, no text is set and no listener is added, so the label stays empty
     * unless the caller sets it.
     */
    public SwitchButton(boolean isBoldText) {
        JavaFXStyle.replaceWithStyleClass(getStyleClass(), "option-switch", "toggle-switch");
        if (isBoldText) {
            selectedProperty().addListener((observable, oldValue, newValue) -> {
                setSelectedText(newValue.booleanValue());
            });
            // Sets the label once for the starting state, because the listener fires only on later
            // changes.
            setSelectedText(isSelected());
        }
    }

    private void setSelectedText(boolean isSelected) {
        setText(isSelected ? ON_TEXT : OFF_TEXT);
    }

}
