/*
 * Shows a floor column's string in a single reused, centred label set as the cell graphic, keeping
 * the colored row background. Empty rows clear both graphic and text so a recycled cell shows
 * nothing.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.Region;

class FloorLabelCell extends TableCell<Map, String> {

    private final Label label;
    
    FloorLabelCell(PlanningSummaryView view) {
        getStyleClass().add("table-row-cell-background-colored");
        label = new Label();
        JavaFXStyle.styleLabel(label);
        label.setAlignment(Pos.CENTER);
        // Pinning min and max to the preferred size keeps the label exactly 25 pixels tall,
        // whatever height the row offers.
        label.setMinHeight(Region.USE_PREF_SIZE);
        label.setMaxHeight(Region.USE_PREF_SIZE);
        label.setPrefHeight(25);
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setGraphic(null);
            setText(null);
        } else {
            label.setText(item);
            setGraphic(label);
        }
    }
}
