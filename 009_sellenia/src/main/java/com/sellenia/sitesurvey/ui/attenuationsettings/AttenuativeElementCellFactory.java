/*
 * Builds JavaFX list cells that show each attenuative element type setting as a colored circle and
 * its description. When keybindings are requested, a bracketed number is pushed to the right edge
 * of the cell. getFactory wraps getListCell in a Callback that a ListView can use to create cells
 * on demand. Each cell rebuilds its whole graphic on every updateItem call. The model is consulted
 * only for the type's sub-option number, which decides whether the keybinding marker appears.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class AttenuativeElementCellFactory<T, E> {

    /**
     * Held for the factory's lifetime and read only to look up the sub-option number of an item's
     * type.
     */
    final AttenuativeElementTypeComboBoxModel<T, E> model;

    public AttenuativeElementCellFactory(AttenuativeElementTypeComboBoxModel<T, E> model) {
        this.model = model;
    }

    public Callback<ListView<AttenuativeElementTypeSettingsModel<T>>, ListCell<AttenuativeElementTypeSettingsModel<T>>> getFactory(final boolean showKeybindings) {
        // The ListView argument is ignored, so each call yields a fresh cell that carries the same
        // showKeybindings flag.
        return param -> getListCell(showKeybindings);
    }

    public ListCell<AttenuativeElementTypeSettingsModel<T>> getListCell(final boolean showKeybindings) {
        return new ListCell<>() {
            @Override
            protected void updateItem(final AttenuativeElementTypeSettingsModel<T> item, final boolean empty) {
                // The superclass update must run first so the cell's item and empty state are
                // current before the graphic is rebuilt.
                super.updateItem(item, empty);
                if (empty) {
                    // Clear text and graphic (Circle)
                    setText(null);
                    setGraphic(null);
                } else {
                    // A new outer HBox replaces the previous graphic on each update, so a reused
                    // cell never keeps children from an earlier item.
                    HBox hBox = new HBox();
                    setGraphic(hBox);

                    // Create the colored circle.
                    Circle circle = new Circle();
                    circle.setRadius(5.0);
                    circle.setFill(item.getTypeColor());
                    circle.setStyle("-fx-stroke: -text-color");
                    hBox.getChildren().add(circle);

                    // Create the description label
                    Label label = new Label(item.getDescription());
                    JavaFXStyle.styleLabel(label);
                    hBox.getChildren().add(label);

                    // Now insert them into another HBox and
                    // configure it so that it will nicely expand the info available.
                    HBox controlsHbox = new HBox(5.0);
                    controlsHbox.setAlignment(Pos.CENTER_LEFT);
                    // The circle and label are already children of hBox, and JavaFX moves a node
                    // that is added to a second parent. hBox therefore ends up holding only
                    // controlsHbox, plus the spacer and marker added below.
                    controlsHbox.getChildren().addAll(circle, label);
                    hBox.getChildren().add(controlsHbox);

                    // If key bindings are shown and the type has a sub-option number from 1 to 9, display it.
                    int attenuationNumber = model.getTypeSubOptionNumber(item.getType());
                    // With showKeybindings true, sub-option 3 renders "[3]", while 0 or 10 renders
                    // nothing. With showKeybindings false, no marker appears for any value.
                    if (showKeybindings && (attenuationNumber > 0 && attenuationNumber < 10)) {
                        HBox attenuationTypeHbox = new HBox();
                        attenuationTypeHbox.setAlignment(Pos.CENTER_RIGHT);
                        // Minimum and maximum widths are both fixed at 20, so the marker column
                        // has the same width in every row.
                        attenuationTypeHbox.setMinWidth(20.0);
                        attenuationTypeHbox.setMaxWidth(20.0);

                        Text text = new Text(String.format("[%d]", attenuationNumber));
                        text.setStyle("-fx-fill: -text-color");
                        attenuationTypeHbox.getChildren().add(text);

                        // Create a region that pushes the keybinding to the right.
                        Region region = new Region();
                        // The region takes all spare width in hBox, which pushes the fixed-width
                        // marker box to the right end; without it the marker would sit directly
                        // after the label.
                        HBox.setHgrow(region, Priority.ALWAYS);
                        hBox.getChildren().add(region);

                        // Add the keybinding onto the HBox.
                        hBox.getChildren().add(attenuationTypeHbox);
                    }
                }
            }
        };
    }
}
