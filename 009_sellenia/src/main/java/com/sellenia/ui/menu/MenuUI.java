/*
 * Builds custom menu items from ControlsFX actions. createMenuItem puts a left label for the
 * action's text and a right label for its accelerator in an anchor pane, then wraps that pane in a
 * CustomMenuItem. It binds or listens to the action's text, disabled state, accelerator, long
 * text, graphic and style classes, so the item follows later changes to the action. Choosing the
 * item runs the action itself as its event handler.
 */
package com.sellenia.ui.menu;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.ObjectBinding;
import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

import org.controlsfx.control.action.Action;
import org.controlsfx.tools.Duplicatable;

public interface MenuUI {

    /**
     * Preferred height, in pixels, given to each item's content pane.
     */
    double MENU_ITEM_HEIGHT = 26.0;

    Menu getMenu();

    static CustomMenuItem createMenuItem(Action action) {

        final AnchorPane gridPane = new AnchorPane();

        Label leftLabel = new Label();
        leftLabel.setAlignment(Pos.CENTER_LEFT);
        gridPane.setLeftAnchor(leftLabel, 9.0);
        gridPane.setTopAnchor(leftLabel, 3.0);

        Label rightLabel = new Label();
        rightLabel.setAlignment(Pos.CENTER_RIGHT);
        gridPane.setRightAnchor(rightLabel, 8.0);
        gridPane.setTopAnchor(rightLabel, 3.0);

        gridPane.getChildren().addAll(leftLabel, rightLabel);
        CustomMenuItem item = new CustomMenuItem(gridPane);
        gridPane.setPrefHeight(MENU_ITEM_HEIGHT);
        // Until the pane is placed in a parent, its preferred width is the sum of the two labels'
        // preferred width properties plus 20 pixels of spacing.
        gridPane.prefWidthProperty().bind(leftLabel.prefWidthProperty().add(rightLabel.prefWidthProperty()).add(20));

        // Once the pane gets a Region parent, its preferred and minimum widths follow that
        // parent's width, so the right label sits at the menu's right edge; the new binding
        // replaces the earlier width binding.
        gridPane.parentProperty().addListener((obs, old, newValue) -> {
            if (newValue != null) {
                if (newValue instanceof Region) {
                    gridPane.prefWidthProperty().bind(((Region)newValue).widthProperty());
                    gridPane.minWidthProperty().bind(((Region)newValue).widthProperty());
                }
            }
        });

        // Bind main text label
        leftLabel.textProperty().bind(action.textProperty());

        item.disableProperty().bind(action.disabledProperty());

        // Bind accelerator
        action.acceleratorProperty().addListener((obs, old, newValue) -> {
            rightLabel.setText(newValue == null ? "" : newValue.getDisplayText());
        });
        item.acceleratorProperty().bind(action.acceleratorProperty());
        rightLabel.setText(action.getAccelerator() == null ? "" : action.getAccelerator().getDisplayText());

        // One tooltip is reused. At first it is installed only when the long text is non-empty;
        // afterwards, clearing the text uninstalls it and new text reinstalls it.
        Tooltip tooltip = new Tooltip(action.getLongText());
        action.longTextProperty().addListener((obs, old, newText) -> {
            if (newText == null || newText.isEmpty()) {
                // Remove tooltip
                Tooltip.uninstall(gridPane, tooltip);
            }
            else {
                tooltip.setText(newText);
                Tooltip.install(gridPane, tooltip);
            }
        });
        if (tooltip.getText() != null && !tooltip.getText().isEmpty()) {
            Tooltip.install(gridPane, tooltip);
        }

        // The graphic is copied because a JavaFX node can have only one parent, and the action's
        // own node may already be shown elsewhere. ImageViews are recreated from the same image
        // and Duplicatable nodes are duplicated. Any other graphic gives no graphic at all.
        ObjectBinding<Node> nodeBinding = new ObjectBinding< Node >() {

            {
                bind(action.graphicProperty());
            }

            @Override
            protected Node computeValue() {
                Node node = action.getGraphic();
                if (node instanceof ImageView) {
                    return new ImageView(((ImageView)node).getImage());
                }
                if (node instanceof Duplicatable) {
                    return (Node)((Duplicatable)node).duplicate();
                }
                return null;
            }

            // Removing a listener also drops the dependency on the action's graphic property, so
            // the binding stops tracking it.
            @Override
            public void removeListener(InvalidationListener listener)
            {
                super.removeListener(listener);
                unbind(action.graphicProperty());
            }
        };
        item.graphicProperty().bind(nodeBinding);
        // Style classes are copied once here, and the list listener below keeps them in step. It
        // applies the removed and added entries of each part of a change in turn.
        leftLabel.getStyleClass().addAll(action.getStyleClass());

        action.getStyleClass().addListener(new ListChangeListener<String>() {
            @Override
            public void onChanged(Change< ? extends String> c)
            {
                while (c.next()) {
                    if (c.wasRemoved()) {
                        leftLabel.getStyleClass().removeAll(c.getRemoved());
                    }
                    if (c.wasAdded()) {
                        leftLabel.getStyleClass().addAll(c.getAddedSubList());
                    }
                }
            }
        });

        // A ControlsFX Action is an EventHandler of ActionEvent, so it serves directly as the
        // item's handler.
        item.setOnAction(action);
        return item;
    }
}
