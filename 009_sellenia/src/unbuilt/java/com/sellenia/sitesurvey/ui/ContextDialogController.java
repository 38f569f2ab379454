/*
 * Controller for the FXML layout that frames each context dialog: a header with a caption, a help
 * icon and a close cross, a content box, and a footer with left, middle and right buttons. The
 * injected nodes are sized in initialize. Click handlers bound from the FXML pass each click on to
 * that control's own listener set. Setters let ContextDialog change button texts, visibility,
 * enablement and the footer. Listeners are kept in insertion-ordered sets, so each one runs once
 * per click, in the order it was added.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextDialogController {
    
    private static final int HELP_ICON_SIZE = 16;
    private static final double FOOTER_BUTTON_HEIGHT = 27;
    private static final double HEADER_FOOTER_PANEL_HEIGHT = 40;
    private static final double FOOTER_EMPTY_HEIGHT = 15;
    
    /**
     * Header plus footer panel height, 40 + 40 = 80.
     */
    public static final double DIALOG_COMPONENTS_HEIGHT = HEADER_FOOTER_PANEL_HEIGHT * 2;
    
    private Logger LOGGER = LoggerFactory.getLogger(ContextDialogController.class);
    
    /**
     * Buttons for footer panel of context dialog 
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
    
    /**
     * Elements of header panel of context dialog
     */
    @FXML
    private BorderPane headerPane;
    
    @FXML
    private Label headerLabel;
    
    @FXML
    private Label crossLabel;
    
    @FXML
    private Label helpIcon;
    
    /**
     * Listeners notified on header cross and footer button clicks
     */
    private Set<UpdateListener> crossLabelListeners = new LinkedHashSet<>();
    /**
     * LinkedHashSet keeps insertion order and drops duplicates, so a listener added twice still
     * runs only once per click.
     */
    private Set<UpdateListener> leftButtonListeners = new LinkedHashSet<>();
    private Set<UpdateListener> middleButtonListeners = new LinkedHashSet<>();
    private Set<UpdateListener> rightButtonListeners = new LinkedHashSet<>();
    
    @FXML
    private void initialize() {
        setupHeaderFooter();
    }
    
    private void setupHeaderFooter() {
        // The header and footer panels share the 40-pixel height, while the buttons inside the
        // footer are 27 pixels tall.
        this.headerPane.setPrefHeight(HEADER_FOOTER_PANEL_HEIGHT);
        Shape crossShape = UIUtil.createCrossLabelShape(null);
        this.crossLabel.setGraphic(crossShape);
        
        this.buttonsPane.setPrefHeight(HEADER_FOOTER_PANEL_HEIGHT);
        this.buttonBar.setPrefHeight(HEADER_FOOTER_PANEL_HEIGHT);
        
        this.leftButton.setPrefHeight(FOOTER_BUTTON_HEIGHT);
        this.middleButton.setPrefHeight(FOOTER_BUTTON_HEIGHT);
        this.rightButton.setPrefHeight(FOOTER_BUTTON_HEIGHT);
    }

    @FXML
    public void handleCrossLabelClick() {
        // Runs every registered listener in the order it was added. With none registered, a click
        // does nothing.
        crossLabelListeners.forEach((listener) -> {
            listener.stateUpdated();
        });
    }
    
    @FXML
    public void handleLeftButtonClick() {
        leftButtonListeners.forEach((listener) -> {
            listener.stateUpdated();
        });
    }
    
    @FXML
    public void handleMiddleButtonClick() {
        middleButtonListeners.forEach((listener) -> {
            listener.stateUpdated();
        });
    }
    
    @FXML
    public void handleRightButtonClick() {
        rightButtonListeners.forEach((listener) -> {
            listener.stateUpdated();
        });
    }
    
    public BorderPane getBorderPane() {
        return borderPane;
    }
    
    public VBox getVerticalBox() {
        return verticalBox;
    }
    
    /**
     * Clears the vertical box before adding, so afterwards the box holds only the given node.
     */
    public void setContent(Node node) {
        this.getVerticalBox().getChildren().clear();
        this.getVerticalBox().getChildren().add(node);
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
    
    public void setHeaderLabelText(String headerCaption) {
        // The caption is shown in upper case and must not be null.
        this.headerLabel.setText(headerCaption.toUpperCase());
    }
    
    /**
     * Null listeners are ignored by every add and remove method here.
     */
    public void addCrossLabelListener(UpdateListener updateListener) {
        if (updateListener != null) {
            crossLabelListeners.add(updateListener);
        }
    }
    
    public void removeCrossLabelListener(UpdateListener updateListener) {
        if (updateListener != null) {
            crossLabelListeners.remove(updateListener);
        }
    }
    
    public void addLeftButtonListener(UpdateListener updateListener) {
        if (updateListener != null) {
            leftButtonListeners.add(updateListener);
        }
    }
    
    public void removeLeftButtonListener(UpdateListener updateListener) {
        if (updateListener != null) {
            leftButtonListeners.remove(updateListener);
        }
    }
    
    public void addMiddleButtonListener(UpdateListener updateListener) {
        if (updateListener != null) {
            middleButtonListeners.add(updateListener);
        }
    }
    
    public void removeMiddleButtonListener(UpdateListener updateListener) {
        if (updateListener != null) {
            middleButtonListeners.remove(updateListener);
        }
    }
    
    public void addRightButtonListener(UpdateListener updateListener) {
        if (updateListener != null) {
            rightButtonListeners.add(updateListener);
        }
    }
    
    public void removeRightButtonListener(UpdateListener updateListener) {
        if (updateListener != null) {
            rightButtonListeners.remove(updateListener);
        }
    }
    
    public void setLeftButtonText(String leftButtonText) {
        this.leftButton.setText(leftButtonText);
    }
    
    public void setMiddleButtonText(String middleButtonText) {
        this.middleButton.setText(middleButtonText);
    }
    
    public void setRightButtonText(String rightButtonText) {
        this.rightButton.setText(rightButtonText);
    }

    /**
     * Hiding leaves the button in the bar, unlike removeMiddleButton, which takes its button out.
     */
    public void setVisibleLeftButton(boolean setVisible) {
        this.leftButton.setVisible(setVisible);
    }
    
    public void setVisibleMiddleButton(boolean setVisible) {
        this.middleButton.setVisible(setVisible);
    }
    
    public void setVisibleRightButton(boolean setVisible) {
        this.rightButton.setVisible(setVisible);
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
     * The middleButton field still refers to the removed button, so later text or disable calls
     * change a button that is no longer in the bar.
     */
    public void removeMiddleButton() {
        buttonBar.getButtons().remove(middleButton);
    }
    
    /**
     * Replaces the bottom of the border pane, footer buttons included, with an empty 15-pixel
     * strip styled dialog-footer.
     */
    public void replaceFooterWithRoundingOnly() {
        borderPane.setBottom(createRoundedEmptyFooter());
    }
    
    private Node createRoundedEmptyFooter() {
        StackPane stackPane = new StackPane();
        stackPane.getStyleClass().add("dialog-footer");
        // The width follows the border pane's width, while the height is bound to a fixed 15.
        LayoutUtil.bindPaneSize(stackPane, borderPane.widthProperty(), new SimpleDoubleProperty(FOOTER_EMPTY_HEIGHT));
    
        return stackPane;
    }
    
    public void setHelpTooltip(String tooltipContent) {
        // Sets a 16-pixel help icon graphic and an HTML tooltip built by ToolTipUtil with its 500
        // width constant.
        this.helpIcon.setGraphic(ThemeIcon.HELP.getImageView(HELP_ICON_SIZE));
        this.helpIcon.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipContent, ToolTipUtil.TOOLTIP_WIDTH_500));
    }
}
