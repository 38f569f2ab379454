/*
 * Wraps an action in a padded, fixed-width checkbox menu entry whose state callers read and set
 * through its own property.
 */
package com.sellenia.sitesurvey.ui.view;

import com.google.common.base.Strings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CustomMenuItem;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

/**
 * A menuItem that contains a checkbox and does not close the popup after clicking
 */
public class StayOpenCustomMenuItem extends CustomMenuItem {
    private static final int MENU_ITEM_START_PADDING_LENGTH = 7;
    private static final int MENU_WIDTH = 260;
    private CheckBox cb;
    private BooleanProperty selectedProperty;

    public StayOpenCustomMenuItem(Action action) {
        super();
        cb = ActionUtils.createCheckBox(action);
        // The text is unbound first because a bound JavaFX property rejects setText; after this,
        // the label no longer follows later changes to the action's text.
        cb.textProperty().unbind();
        cb.setText(Strings.repeat(" ", MENU_ITEM_START_PADDING_LENGTH) + cb.getText());
        cb.setPrefWidth(MENU_WIDTH);
        setContent(cb);
        setHideOnClick(false);
        selectedProperty = new SimpleBooleanProperty();
        // Callers set and watch this property instead of the checkbox, and the two-way binding
        // carries changes in both directions.
        cb.selectedProperty().bindBidirectional(selectedProperty);
    }

    public BooleanProperty selectedProperty() {
        return selectedProperty;
    }
}
