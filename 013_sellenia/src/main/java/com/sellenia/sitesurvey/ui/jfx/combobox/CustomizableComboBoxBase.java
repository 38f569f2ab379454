/*
 * Builds a combo-box look-alike from plain layout nodes and a Popup, with subclasses supplying the
 * label node and the popup content. Pressing the box calls preparePopup, sizes the popup to at
 * least the box width, shows it below the box and then calls popupShowing. The popup does not
 * auto-hide. It closes when it loses focus or when the mouse is pressed in the owning window's
 * scene. The time of each hide is kept so the same click cannot reopen it.
 */
package com.sellenia.sitesurvey.ui.jfx.combobox;

import com.sellenia.ui.dialog.WindowContext;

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

public abstract class CustomizableComboBoxBase<T extends Region, E extends Node> {
    private final T popupContent;
    private final HBox labelBox;
    private final Popup popup;
    private Scene popupParentScene;
    /**
     * Holds the System.nanoTime of the last hide and stays empty until the popup first hides.
     */
    private Optional<Long> lastHide = Optional.empty();
    private final BorderPane comboBox;
    private final E label;
    private boolean expandPopupToTheLeft = false;
    private boolean popupEnabled = true;


    public CustomizableComboBoxBase() {
        // initComboBoxLabel and initPopupContent are subclass methods run during this constructor.
        // They therefore run before the subclass's own field initializers and must not depend on
        // them.
        this.label = initComboBoxLabel();
        this.labelBox = initComboBoxLabelContainer(label);

        Region arrow = initArrow();
        final StackPane arrowButton = initArrowContainer(arrow);
        comboBox = initMainComboBoxPane(labelBox, arrowButton);

        popupContent = initPopupContent();

        this.popup = initPopup(popupContent);
    }

    private HBox initComboBoxLabelContainer(Node label) {
        final HBox labelContainer = new HBox();
        // Every part gets the shared root style class plus one of its own, so stylesheets can
        // target them together or separately.
        labelContainer.getStyleClass().add("customizable-combo-box-root");
        labelContainer.getStyleClass().add("customizable-combo-box-label-box");
        labelContainer.setAlignment(Pos.CENTER_LEFT);
        labelContainer.getChildren().setAll(label);
        return labelContainer;
    }

    private Region initArrow() {
        final Region arrow = new Region();
        arrow.getStyleClass().add("customizable-combo-box-root");
        arrow.getStyleClass().add("customizable-combo-box-arrow");
        return arrow;
    }

    private StackPane initArrowContainer(Region arrow) {
        final StackPane arrowButton = new StackPane();
        arrowButton.setAlignment(Pos.CENTER);
        arrowButton.getStyleClass().add("customizable-combo-box-root");
        arrowButton.getStyleClass().add("customizable-combo-box-arrow-button");
        arrowButton.getChildren().add(arrow);
        return arrowButton;
    }

    private BorderPane initMainComboBoxPane(HBox labelContainer, StackPane arrowButton) {
        final BorderPane comboBox = new BorderPane();
        comboBox.getStyleClass().add("customizable-combo-box-root");
        comboBox.getStyleClass().add("customizable-combo-box");
        comboBox.setAccessibleRole(AccessibleRole.COMBO_BOX);
        comboBox.setCenter(labelContainer);
        comboBox.setRight(arrowButton);

        // open the combo box popup when the mouse is pressed on the combo box
        comboBox.setOnMousePressed(e -> {
            comboBox.requestFocus(); // make combo box focused when clicked on
            comboBoxMousePressed();
            // The press is consumed so that ancestors of the box do not handle it again.
            e.consume();
        });
        return comboBox;
    }

    protected void comboBoxMousePressed() {
        // 100_000_000 ns is 100 ms. A press on the box while the popup is open reaches the
        // parent-scene filter first, which hides the popup and records lastHide. This handler then
        // sees a hide less than 100 ms old and returns, so the click closes the popup instead of
        // reopening it. For example, after a hide at time t, a press at t+50 ms is ignored and a
        // press at t+150 ms opens the popup.
        if (!popupEnabled ||
                (lastHide.isPresent() &&
                        lastHide.get() + 100_000_000L > System.nanoTime())) {
            // do not show popup if popup is not enabled or the popup was just hidden
            return;
        }
        preparePopup();

        // The minimum width keeps the popup at least as wide as the box. Layout is forced so the
        // content has its final size before it is shown.
        popupContent.setMinWidth(comboBox.getWidth());
        popupContent.layout();

        // show the combo box popup when the mouse is pressed
        Bounds bounds = comboBox.localToScreen(comboBox.getBoundsInLocal());
        // Anchoring the content's top-right corner at the box's bottom-right makes any extra width
        // extend leftward. Otherwise the popup's default anchor sits at the box's bottom-left.
        if (expandPopupToTheLeft) {
            popup.setAnchorLocation(AnchorLocation.CONTENT_TOP_RIGHT);
            popup.show(comboBox.getScene().getWindow(), bounds.getMaxX(), bounds.getMaxY());
        }
        else {
            popup.show(comboBox.getScene().getWindow(), bounds.getMinX(), bounds.getMaxY());
        }

        popupShowing();
    }

    private Popup initPopup(Region content) {
        final Popup popup = new Popup();
        // autoFix keeps the popup on screen. Automatic hiding is off because hiding is handled by
        // the focus listener and the mouse-press filter below.
        popup.autoFixProperty().set(true);
        popup.autoHideProperty().set(false);

        final EventHandler<MouseEvent> mousePressedHandler = e -> popup.hide();
        final ChangeListener<Boolean> focusListener = (e, oldVal, newVal) -> {
            if (!newVal) {
                popup.hide();
            }
        };

        popup.showingProperty().addListener((prop, oldValue, newValue) -> {
            if (newValue) {
                // catch clicks in parent to hide the popup
                popupParentScene = WindowContext.getWindowParentForNode(comboBox).getScene();
                // The parent scene is stored so onHiding removes the filter from the same scene it
                // was added to. Both the listener and the filter are added on each show and
                // removed on hide, so each showing has one of each.
                popup.focusedProperty().addListener(focusListener);
                popupParentScene.addEventFilter(MouseEvent.MOUSE_PRESSED, mousePressedHandler);
            } else {
                popup.focusedProperty().removeListener(focusListener);
            }
        });

        popup.setOnHiding(e -> {
            if (popupParentScene != null) {
                popupParentScene.removeEventFilter(MouseEvent.MOUSE_PRESSED, mousePressedHandler);
            }
            // The recorded time is read by the reopen guard in comboBoxMousePressed.
            lastHide = Optional.of(System.nanoTime());
        });

        popup.getContent().add(content);
        return popup;
    }

    //
    // getters/setters
    //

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

    //
    // public methods
    //

    public E getLabel(){
        return label;
    }

    /**
     * The parameter shadows the label field, so the field is left unchanged, and
     * revertOverrideDefaultButtonLabel puts it back.
     */
    public void overrideDefaultButtonLabel(Label label){
        // The tooltip takes the label's text at this moment and does not follow later changes to
        // that text.
        label.setTooltip(new Tooltip(label.getText()));
        labelBox.getChildren().setAll(label);
    }

    public void revertOverrideDefaultButtonLabel(){
        labelBox.getChildren().setAll(label);
    }

    public void setPopupEnabled(boolean enabled){
        // This only blocks opening; a popup that is already showing stays open.
        popupEnabled = enabled;
    }

    public void setEnabled(boolean enabled){
        // Any open popup is hidden first, even when the box is being enabled.
        popup.hide();
        comboBox.setDisable(!enabled);
    }

    public void setExpandExtraPopupWidthToTheLeft() {
        // This can only be switched on, and it takes effect at the next opening.
        expandPopupToTheLeft = true;
    }


    //
    // abstract methods
    //

    /**
     * content of the popup
     */
    protected abstract T initPopupContent();

    /**
     * content of the main combo box
     */
    protected abstract E initComboBoxLabel();

    /**
     * called before the popup is shown
     */
    protected abstract void preparePopup();

    /**
     * called after the popup was shown
     */
    protected abstract void popupShowing();
}
