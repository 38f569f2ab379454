/*
 * Builds a single-row GridPane of three buttons: add, configure and remove. The add and remove
 * buttons only notify the listeners registered through the listener methods. The configure button
 * toggles a popup anchored to itself inside the given parent pane.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.dialog.JfxPopupInvoker;
import com.sellenia.ui.dialog.LightweightPopupController;
import com.sellenia.ui.dialog.PopupAlignment;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class TypeConfigurationButtons {
    private static final String ADD_BUTTON_TEXT = "+";
    private static final String REMOVE_BUTTON_TEXT = "-";

    private static final double BUTTON_WIDTH = 23.0;
    private static final double CONFIGURATION_POPUP_MARGIN = 2.0;

    private static final Insets BUTTON_INSETS = new Insets(3.0, 0.0, 0.0, 0.0);

    /**
     * Because this is an instance field, each button set gets its own ImageView; a JavaFX node can
     * appear in only one place at a time.
     */
    private final ImageView CONFIGURATION_ICON =  IconManager.getIconAsImageView("wifi-adapter-settings_15x15.png");

    private final UpdateSupport addClickedSupport = new UpdateSupport();
    private final UpdateSupport removeClickedSupport = new UpdateSupport();

    private final GridPane configurationButtons = new GridPane();
    private final ArrayList<Button> buttons = new ArrayList<>();

    private final Button addTypeButton = new Button();
    private final Button typeConfigurationButton = new Button();
    private final Button removeTypeButton = new Button();

    private final LightweightPopupController popupController;

    public TypeConfigurationButtons(final Pane parentPane) {
        // The popup is opened from the configure button and placed below and to the right of it, 2
        // pixels away, within parentPane.
        popupController = new LightweightPopupController(new JfxPopupInvoker(typeConfigurationButton), parentPane, PopupAlignment.BELOW_RIGHT, CONFIGURATION_POPUP_MARGIN, true);

        addTypeButton.setText(ADD_BUTTON_TEXT);
        addTypeButton.setOnAction(actionEvent -> addClickedSupport.stateUpdated());
        buttons.add(addTypeButton);

        typeConfigurationButton.setGraphic(CONFIGURATION_ICON);
        typeConfigurationButton.setOnAction(actionEvent -> {
            // Toggles on the popup's current showing state, so repeated clicks alternate between
            // show and hide.
            if (!popupController.showingJfxProperty().get()) {
                showPopup();
            } else {
                hidePopup();
            }
        });
        buttons.add(typeConfigurationButton);

        removeTypeButton.setText(REMOVE_BUTTON_TEXT);
        removeTypeButton.setOnAction(actionEvent -> removeClickedSupport.stateUpdated());
        buttons.add(removeTypeButton);

        // Columns follow list order, so the buttons appear left to right as +, configure and -,
        // each 23 by 23 with a 3-pixel top margin.
        int column = 0;
        for(Button button : buttons) {
            configurationButtons.add(button, column++, 0);
            GridPane.setMargin(button, BUTTON_INSETS);
            button.setPrefSize(BUTTON_WIDTH, 23.0);
        }
    }

    public GridPane getButtons() {
        return configurationButtons;
    }

    /**
     * Each button gets its own Tooltip instance with the same text, and a later call replaces the
     * previous tooltips.
     */
    public void setTooltip(final String tooltipText) {
        for(Button button : buttons) {
            button.setTooltip(new Tooltip(tooltipText));
        }
    }

    public void hidePopup() {
        popupController.hide();
    }

    public void showPopup() {
        popupController.show();
    }

    /**
     * Listeners added here run on every + click; the matching remove method unregisters them.
     */
    public void addAddClickedListener(final UpdateListener updateListener) {
        addClickedSupport.addUpdateListener(updateListener);
    }

    public void removeAddClickedListener(final UpdateListener updateListener) {
        addClickedSupport.removeUpdateListener(updateListener);
    }

    public void addRemoveClickedListener(final UpdateListener updateListener) {
        removeClickedSupport.addUpdateListener(updateListener);
    }

    public void removeRemoveClickedListener(final UpdateListener updateListener) {
        removeClickedSupport.removeUpdateListener(updateListener);
    }

}
