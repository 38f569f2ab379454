/*
 * Menu item that wraps an action's check box and keeps the menu open when it is clicked, so
 * several options can be toggled in one visit. Its own selected property mirrors the check box in
 * both directions.
 */
package com.sellenia.sitesurvey.ui.view;

import com.google.common.base.Strings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CustomMenuItem;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class StayOpenCustomMenuItem extends CustomMenuItem {

    private static final int MENU_ITEM_START_PADDING_LENGTH = 7;
    private static final int MENU_WIDTH = 260;
    private final BooleanProperty selectedProperty;

    public StayOpenCustomMenuItem(Action action) {
        CheckBox checkBox = ActionUtils.createCheckBox(action);
        // The text is unbound from the action first, because setting a bound JavaFX property
        // throws, so the padded text below could not be applied otherwise.
        checkBox.textProperty().unbind();
        checkBox.setText(Strings.repeat(" ", MENU_ITEM_START_PADDING_LENGTH) + checkBox.getText());
        checkBox.setPrefWidth(MENU_WIDTH);

        setContent(checkBox);
        setHideOnClick(false);

        selectedProperty = new SimpleBooleanProperty();
        checkBox.selectedProperty().bindBidirectional((Property<Boolean>) selectedProperty);
    }

    public BooleanProperty selectedProperty() {
        return selectedProperty;
    }
}
