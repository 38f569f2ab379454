package com.sellenia.sitesurvey.ui.project;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CustomMenuItem;

import org.controlsfx.control.action.Action;

/**
 * Menu item that shows an {@link Action} as a checkbox. Activating the item toggles the checkbox, and every change of
 * the checkbox selection fires the action. The menu stays open on click.
 */
public class ActionJfxCheckBoxMenuItem extends CustomMenuItem {
    private final CheckBox checkBox;
    private final Action action;

    public ActionJfxCheckBoxMenuItem(Action action) {
        this.action = action;
        checkBox = new CheckBox(action.getText());
        checkBox.setStyle("-fx-text-fill: -fx-text-base-color");
        setText(action.getText());
        setContent(checkBox);
        setAccelerator(action.getAccelerator());
        // Activating the item by click or accelerator flips the checkbox. The listener below then
        // fires the action, so each activation runs the action once, through the selection change.
        setOnAction(event -> selectedProperty().set(!selectedProperty().get()));
        // Any change of selection fires the action, including one set from code. The action gets a
        // new empty ActionEvent, not the triggering event.
        selectedProperty().addListener((observable) -> action.handle(new ActionEvent()));
        setHideOnClick(false);
    }

    public BooleanProperty selectedProperty() {
        return this.checkBox.selectedProperty();
    }
}
