/*
 * Acts as the FXML controller for the dialog frame: a header with title, help icon and close
 * cross, a central content box, and a footer bar with left, middle and right buttons. FXML injects
 * the controls and calls initialize to fix the header, footer and button heights. Clicks go to
 * handler methods that notify ordered listener sets. Callers such as ContextDialog register
 * listeners, set texts, visibility and disabled state, or remove the middle button, header or
 * footer.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class ContextDialogController {

    private static final int HELP_ICON_SIZE = 16;
    private static final double FOOTER_BUTTON_HEIGHT = 27d;
    private static final double HEADER_FOOTER_PANEL_HEIGHT = 40d;
    public static final double DIALOG_COMPONENTS_HEIGHT = 80d;

    private Logger LOGGER = Logger.getLogger(ContextDialogController.class);

    /**
     * The annotated fields are injected by the FXML loader by name and are null until loading has
     * finished.
     */
    @FXML
    private Button leftButton;
    @FXML
    private Button middleButton;
    @FXML
    private Button rightButton;
    @FXML
    private Pane buttonsPane;
    @FXML
    private ButtonBar buttonBar;
    @FXML
    private BorderPane borderPane;
    @FXML
    private VBox verticalBox;
    @FXML
    private BorderPane headerPane;
    @FXML
    private Label headerLabel;
    @FXML
    private Label crossLabel;
    @FXML
    private Label helpIcon;

    /**
     * Insertion-ordered sets: listeners fire in registration order, and adding the same listener
     * twice registers it only once.
     */
    private Set<UpdateListener> crossLabelListeners = new LinkedHashSet<>();
    private Set<UpdateListener> leftButtonListeners = new LinkedHashSet<>();
    private Set<UpdateListener> middleButtonListeners = new LinkedHashSet<>();
    private Set<UpdateListener> rightButtonListeners = new LinkedHashSet<>();

    /**
     * Invoked by the FXML loader after injection, so every control used in setup is already
     * present.
     */
    @FXML
    private void initialize() {
        setupHeaderFooter();
    }

    /**
     * The header and footer panels get a preferred height of 40 and each footer button a preferred
     * height of 27.
     */
    private void setupHeaderFooter() {
        headerPane.setPrefHeight(HEADER_FOOTER_PANEL_HEIGHT);
        crossLabel.setGraphic(UIUtil.createCrossLabelShape(Color.WHITE));
        buttonsPane.setPrefHeight(HEADER_FOOTER_PANEL_HEIGHT);
        buttonBar.setPrefHeight(HEADER_FOOTER_PANEL_HEIGHT);
        leftButton.setPrefHeight(FOOTER_BUTTON_HEIGHT);
        middleButton.setPrefHeight(FOOTER_BUTTON_HEIGHT);
        rightButton.setPrefHeight(FOOTER_BUTTON_HEIGHT);
    }

    /**
     * Referenced from FXML; notifies every cross listener in the order they were added.
     */
    @FXML
    public void handleCrossLabelClick() {
        crossLabelListeners.forEach(UpdateListener::stateUpdated);
    }

    @FXML
    public void handleLeftButtonClick() {
        leftButtonListeners.forEach(UpdateListener::stateUpdated);
    }

    @FXML
    public void handleMiddleButtonClick() {
        middleButtonListeners.forEach(UpdateListener::stateUpdated);
    }

    @FXML
    public void handleRightButtonClick() {
        rightButtonListeners.forEach(UpdateListener::stateUpdated);
    }

    public BorderPane getBorderPane() {
        return this.borderPane;
    }

    public VBox getVerticalBox() {
        return this.verticalBox;
    }

    /**
     * Replaces everything in the content box with the single given node.
     */
    public void setContent(Node node) {
        getVerticalBox().getChildren().clear();
        getVerticalBox().getChildren().add(node);
    }

    public Pane getFooterButtonsPane() {
        return this.buttonsPane;
    }

    public ButtonBar getFooterButtonBar() {
        return this.buttonBar;
    }

    public Button getLeftButton() {
        return this.leftButton;
    }

    public Button getMiddleButton() {
        return this.middleButton;
    }

    public Button getRightButton() {
        return this.rightButton;
    }

    public void setHeaderLabelText(String headerText) {
        this.headerLabel.setText(headerText);
    }

    /**
     * Null listeners are ignored here and in the other add and remove methods.
     */
    public void addCrossLabelListener(UpdateListener listener) {
        if (listener != null) {
            this.crossLabelListeners.add(listener);
        }
    }

    public void removeCrossLabelListener(UpdateListener listener) {
        if (listener != null) {
            this.crossLabelListeners.remove(listener);
        }
    }

    public void addLeftButtonListener(UpdateListener listener) {
        if (listener != null) {
            this.leftButtonListeners.add(listener);
        }
    }

    public void removeLeftButtonListener(UpdateListener listener) {
        if (listener != null) {
            this.leftButtonListeners.remove(listener);
        }
    }

    public void addMiddleButtonListener(UpdateListener listener) {
        if (listener != null) {
            this.middleButtonListeners.add(listener);
        }
    }

    public void removeMiddleButtonListener(UpdateListener listener) {
        if (listener != null) {
            this.middleButtonListeners.remove(listener);
        }
    }

    public void addRightButtonListener(UpdateListener listener) {
        if (listener != null) {
            this.rightButtonListeners.add(listener);
        }
    }

    public void removeRightButtonListener(UpdateListener listener) {
        if (listener != null) {
            this.rightButtonListeners.remove(listener);
        }
    }

    public void setLeftButtonText(String text) {
        this.leftButton.setText(text);
    }

    public void setMiddleButtonText(String text) {
        this.middleButton.setText(text);
    }

    public void setRightButtonText(String text) {
        this.rightButton.setText(text);
    }

    public void setVisibleLeftButton(boolean visible) {
        this.leftButton.setVisible(visible);
    }

    public void setVisibleMiddleButton(boolean visible) {
        this.middleButton.setVisible(visible);
    }

    public void setVisibleRightButton(boolean visible) {
        this.rightButton.setVisible(visible);
    }

    public void disableLeftButton(boolean disable) {
        this.leftButton.setDisable(disable);
    }

    public void disableMiddleButton(boolean disable) {
        this.middleButton.setDisable(disable);
    }

    public void disableRightButton(boolean disable) {
        this.rightButton.setDisable(disable);
    }

    public boolean isLeftButtonDisabled() {
        return this.leftButton.isDisabled();
    }

    public boolean isMiddleButtonDisabled() {
        return this.middleButton.isDisabled();
    }

    public boolean isRightButtonDisabled() {
        return this.rightButton.isDisabled();
    }

    /**
     * Takes the button out of the bar, unlike setVisibleMiddleButton, which only hides it;
     * getMiddleButton still returns the removed button.
     */
    public void removeMiddleButton() {
        this.buttonBar.getButtons().remove(middleButton);
    }

    /**
     * Clears the border pane's top region.
     */
    public void removeHeader() {
        this.borderPane.setTop(null);
    }

    /**
     * Clears the border pane's bottom region.
     */
    public void removeFooter() {
        this.borderPane.setBottom(null);
    }

    /**
     * The icon is loaded only here, so a dialog without a help tooltip shows no icon; the tooltip
     * is rendered from HTML.
     */
    public void setHelpTooltip(String tooltipText) {
        helpIcon.setGraphic(IconManager.getIconAsSizedImageView("question-mark-icon-white.png", HELP_ICON_SIZE));
        helpIcon.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipText, ToolTipUtil.TOOLTIP_WIDTH_500));
    }
}
