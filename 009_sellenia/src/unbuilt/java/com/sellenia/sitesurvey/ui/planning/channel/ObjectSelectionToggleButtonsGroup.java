package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.sitesurvey.selection.ObjectSelection;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.ToggleButton;

/**
 * Maps {@link ToggleButton}s to the objects they stand for and sets their selected state from an {@link ObjectSelection}.
 */
class ObjectSelectionToggleButtonsGroup<T> {

    private final Map<ToggleButton, T> buttons = new HashMap<>();

    /**
     * Each registered button is selected exactly when its object is selected. Buttons never added
     * are left untouched.
     */
    public void setSelection(ObjectSelection<T> selection) {
        for (Map.Entry<ToggleButton, T> entry : buttons.entrySet()) {
            entry.getKey().setSelected(selection.isSelected(entry.getValue()));
        }
    }

    /**
     * Adding the same button again replaces the object it stands for.
     */
    public void add(ToggleButton button, T selectedObject) {
        buttons.put(button, selectedObject);
    }

    /**
     * Returns the live map, so changes made through it affect later setSelection calls.
     */
    public Map<ToggleButton, T> getButtons() {
        return buttons;
    }
}
