/*
 * FXML controller for a link toggle inside a container. It sets the toggle state and its on/off
 * icon together, exposes the state read-only, and disables the whole container.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.sitesurvey.brand.ThemeIcon;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

public class LinkValuesToggleController {

    @FXML
    private HBox buttonContainer;
    @FXML
    private ToggleButton linkValuesToggle;

    public void setSelected(boolean isSelected) {
        linkValuesToggle.setSelected(isSelected);

        if (isSelected) {
            linkValuesToggle.setGraphic(ThemeIcon.LINK_TOGGLE_ON.getImageView());
        } else {
            linkValuesToggle.setGraphic(ThemeIcon.LINK_TOGGLE_OFF.getImageView());
        }
    }

    public boolean isSelected() {
        return linkValuesToggle.isSelected();
    }

    public ReadOnlyBooleanProperty selectedProperty() {
        // Wraps the toggle's property so listeners can observe the state but cannot set it through
        // this handle.
        return ReadOnlyBooleanProperty.readOnlyBooleanProperty(linkValuesToggle.selectedProperty());
    }

    public void setDisable(boolean value) {
        buttonContainer.setDisable(value);
    }
}
