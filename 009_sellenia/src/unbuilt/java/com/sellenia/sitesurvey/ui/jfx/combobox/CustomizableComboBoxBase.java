/*
 * Builds a combo box from a label box and an arrow pane, and opens a Popup holding content that
 * subclasses supply. The constructor calls the initComboBoxLabel and initPopupContent hooks, so
 * their overrides run before any subclass field initializers. A press on the component calls
 * preparePopup, lays out the content, anchors the popup below the component (or above it, or
 * right-aligned) and shows it. It then calls popupShowing and sets the content width from
 * revalidatedContentWidth. The popup hides on any press in the parent scene or when it loses
 * focus, and the hide time stops an immediate reopen.
 */
package com.sellenia.sitesurvey.ui.jfx.combobox;

import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.AccessibleRole;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.stage.PopupWindow.AnchorLocation;
import javafx.stage.WindowEvent;

/**
 * Combo box built from a label, an arrow and a popup whose content is supplied by subclasses.
 */

public abstract class CustomizableComboBoxBase<T extends Region, E extends Node> {

    public static final double SEARCHABLE_COMBOBOX_DEFAULT_WIDTH = 170.0;
    public static final double COMBOBOX_POPUP_MAX_HEIGHT = 500.0;
    private static final double COMBOBOX_DEFAULT_HEIGHT = 28.0;
    private static final double ESTIMATED_SCROLLBAR_WIDTH = 16.0;

    private final BorderPane comboBox;
    private final HBox labelBox;
    private final Popup popup;
    private final T popupContent;
    private final Region arrow;
    private final E label;
    private Scene popupParentScene;
    /**
     * Holds the System.nanoTime of the most recent hide, or empty until the first hide; the press
     * handler uses it to ignore presses that come just after a hide.
     */
    private Optional<Long> lastHide = Optional.empty();
    private boolean expandPopupToTheLeft = false;
    private boolean popupEnabled = true;
    private boolean openUpwards = false;

    /**
     * The order matters because each initializer takes the result of the one before it: the label
     * goes into the label box, the arrow into its container, and the popup content into the popup.
     */
    public CustomizableComboBoxBase() {
        super();
        label = initComboBoxLabel();
        labelBox = initComboBoxLabelContainer(label);
        arrow = initArrow();
        StackPane arrowContainer = initArrowContainer();
        comboBox = initMainComboBoxPane(labelBox, arrowContainer);
        popupContent = initPopupContent();
        popup = initPopup(popupContent);
    }

    /*------------------------------------------------------------------------------------------
     *  Initializers (called from constructor)
     *-----------------------------------------------------------------------------------------*/

    private HBox initComboBoxLabelContainer(Node label) {
        HBox labelBox = new HBox();
        labelBox.getStyleClass().add("combo-box-label-box");
        labelBox.setAlignment(Pos.CENTER_LEFT);
        labelBox.getChildren().setAll(label);
        return labelBox;
    }

    private Region initArrow() {
        Region arrow = new Region();
        arrow.getStyleClass().add("combo-box-arrow");
        return arrow;
    }

    public void setOpenUpwards(boolean openUpwards) {
        this.openUpwards = openUpwards;
        JavaFXStyle.styleComboBoxArrow(arrow, openUpwards);
    }

    private StackPane initArrowContainer() {
        StackPane arrowContainer = new StackPane();
        arrowContainer.setAlignment(Pos.CENTER);
        arrowContainer.getStyleClass().add("combo-box-arrow-pane");
        arrowContainer.getChildren().add(arrow);
        return arrowContainer;
    }

    private BorderPane initMainComboBoxPane(HBox labelBox, StackPane arrowContainer) {
        BorderPane comboBox = new BorderPane();
        // Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so together with the next line the
        // height stays fixed at the preferred 28 px.
        comboBox.setMinHeight(Double.NEGATIVE_INFINITY);
        comboBox.setMaxHeight(Double.NEGATIVE_INFINITY);
        comboBox.setPrefHeight(COMBOBOX_DEFAULT_HEIGHT);
        comboBox.getStyleClass().add("combo-box-root");
        comboBox.setAccessibleRole(AccessibleRole.COMBO_BOX);
        comboBox.setCenter(labelBox);
        comboBox.setRight(arrowContainer);

        // The focus request comes before the popup logic, and consuming the press keeps it from
        // reaching parent nodes.
        comboBox.setOnMousePressed(event -> {
            comboBox.requestFocus();
            comboBoxMousePressed();
            event.consume();
        });

        return comboBox;
    }

    public void setComboBoxWideDefault() {
        comboBox.setPrefWidth(SEARCHABLE_COMBOBOX_DEFAULT_WIDTH);
    }

    /*------------------------------------------------------------------------------------------
     *  Event processing
     *-----------------------------------------------------------------------------------------*/

    protected void comboBoxMousePressed() {
        if (!popupEnabled) {
            return;
        }

        // Ignore presses within 100 ms of the popup being hidden
        if (lastHide.isPresent() && lastHide.get() + 100_000_000L > System.nanoTime()) {
            return;
        }

        // The subclass fills the content first and layout() then brings its sizes up to date
        // before the popup is anchored and shown.
        preparePopup();
        popupContent.layout();

        // Screen bounds of the whole component; by default the anchor is its bottom-left corner.
        Bounds labelBounds = comboBox.localToScreen(comboBox.getBoundsInLocal());
        double popupAnchorX = labelBounds.getMinX();

        if (expandPopupToTheLeft) {
            // Show the popup with extra width for the content to the left
            popup.setAnchorLocation(AnchorLocation.CONTENT_TOP_RIGHT);
            popupAnchorX = labelBounds.getMaxX();
        }

        double popupAnchorY = labelBounds.getMaxY();

        if (openUpwards) {
            // Show the popup adjacent to the upper edge of the component
            popup.setAnchorLocation(expandPopupToTheLeft ? AnchorLocation.CONTENT_BOTTOM_RIGHT : AnchorLocation.CONTENT_BOTTOM_LEFT);
            popupAnchorY = labelBounds.getMinY();
        }

        // The popup is shown before popupShowing runs and before the width is computed, so both
        // run with the popup already on screen.
        popup.show(comboBox.getScene().getWindow(), popupAnchorX, popupAnchorY);
        popupShowing();
        layoutContentWidth();
    }

    /**
     * Adds 10 px of padding on each side (20 in total). Example: revalidatedContentWidth returns
     * 180 for a 150 px combo, giving 200; with isMaxHeight true and a content height of 490 (510
     * with padding, over 500), it adds 16 for 216.
     */
    private void layoutContentWidth() {
        double padding = 2 * 10;
        double fullContentHeight = popupContent.getHeight() + padding;

        // this call is important to get suggestion popup have suitable width to show full content of the item

        double fullConstentWidth = revalidatedContentWidth(comboBox.getWidth()) + padding;

        if (isMaxHeight() && fullContentHeight > COMBOBOX_POPUP_MAX_HEIGHT) {
            // if the content is too long (higher than COMBOBOX_POPUP_MAX_HEIGHT),
            // a vertical scrollbar appears.
            // A vertical scrollbar takes some width and
            // content is always displayed by reserving width for vertical scroll bar
            // even if it is not actually shown.
            // That is why some required width gets lost.
            fullConstentWidth += ESTIMATED_SCROLLBAR_WIDTH;
        }

        popupContent.setPrefWidth(fullConstentWidth);
    }

    /**
     * Receives the component's current width as minWidth; the result sets the popup content's
     * preferred width.
     */
    abstract protected double revalidatedContentWidth(double minWidth);

    /**
     * Auto-hide is off, so hiding is done here instead: a hide on focus loss, a hide on any mouse
     * press in the parent scene, and a timestamp recorded on hiding.
     */
    private Popup initPopup(Region enclosedNode) {
        Popup popup = new Popup();
        popup.autoFixProperty().set(true);
        popup.autoHideProperty().set(false);

        EventHandler<MouseEvent> mouseHandler = event -> popup.hide();

        ChangeListener<Boolean> popupChangeListener = (value, oldValue, newValue) -> {
            if (!newValue) {
                popup.hide();
            }
        };

        popup.showingProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (newValue) {
                // The parent scene is captured on each show, so the hiding handler removes the
                // filter from the same scene it was added to.
                popupParentScene = WindowContext.getWindowParentForNode(comboBox).getScene();
                popup.focusedProperty().addListener(popupChangeListener);
                popupParentScene.addEventFilter(MouseEvent.MOUSE_PRESSED, mouseHandler);
            }
            else {
                popup.focusedProperty().removeListener(popupChangeListener);
            }
        });

        popup.setOnHiding((WindowEvent event) -> {
            if (popupParentScene != null) {
                popupParentScene.removeEventFilter(MouseEvent.MOUSE_PRESSED, mouseHandler);
            }
            lastHide = Optional.of(System.nanoTime());
        });

        popup.getContent().add(enclosedNode);
        return popup;
    }

    /*------------------------------------------------------------------------------------------
     *  Getters & Setters
     *-----------------------------------------------------------------------------------------*/

    public BorderPane getNode() {
        return comboBox;
    }

    public HBox getLabelBox() {
        return labelBox;
    }

    public Popup getPopup() {
        return popup;
    }

    protected T getPopupContent() {
        return popupContent;
    }

    public E getLabel() {
        return label;
    }

    /**
     * The tooltip takes the new label's text as it is at this call; the original label stays in
     * its field so revertOverrideDefaultButtonLabel can restore it.
     */
    public void overrideDefaultButtonLabel(Label newLabel) {
        newLabel.setTooltip(new Tooltip(newLabel.getText()));
        labelBox.getChildren().setAll(newLabel);
    }

    public void revertOverrideDefaultButtonLabel() {
        labelBox.getChildren().setAll(label);
    }

    public void setPopupEnabled(boolean value) {
        popupEnabled = value;
    }

    /**
     * Hides any open popup before the component is disabled.
     */
    public void setEnabled(boolean enabled) {
        popup.hide();
        comboBox.setDisable(!enabled);
    }

    public void setExpandExtraPopupWidthToTheLeft() {
        expandPopupToTheLeft = true;
    }

    /*------------------------------------------------------------------------------------------
     *  To be implemented by derived classes
     *-----------------------------------------------------------------------------------------*/

    abstract protected T initPopupContent();

    abstract protected E initComboBoxLabel();

    /**
     * Called on each press that opens the popup, before the content is laid out and shown.
     */
    abstract protected void preparePopup();

    /**
     * Called right after the popup is shown and before its content width is set.
     */
    abstract protected void popupShowing();

    // returns true if panel should contain max COMBOBOX_POPUP_MAX_HEIGHT px (a scroll bar shown if necessary)
    // this does not automatically scale to "infinity" when space is available
    protected boolean isMaxHeight() {
        return false;
    }

}
