/*
 * Maps toggle buttons to the values they stand for. A group of buttons can be set from an
 * ObjectSelection, and callers can attach per-button handlers that write the value back. Adding
 * the same button again replaces its value.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.sitesurvey.selection.ObjectSelection;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.ToggleButton;

class ObjectSelectionToggleButtonsGroup<T> {

    private final Map<ToggleButton, T> buttons = new HashMap<>();

    public void setSelection(ObjectSelection<T> selection) {
        for (Map.Entry<ToggleButton, T> entry : buttons.entrySet()) {
            entry.getKey().setSelected(selection.isSelected(entry.getValue()));
        }
    }

    public void add(ToggleButton button, T object) {
        buttons.put(button, object);
    }

    /**
     * Returns the live map, so callers iterate the registered buttons directly.
     */
    public Map<ToggleButton, T> getButtons() {
        return buttons;
    }
}
