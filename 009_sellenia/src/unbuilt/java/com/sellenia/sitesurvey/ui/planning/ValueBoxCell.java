/*
 * Shows the HBox from the column's value factory as the cell graphic, keeping the colored row
 * background. Empty rows clear both graphic and text so reused cells drop stale boxes.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.survey.model.map.Map;

import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

class ValueBoxCell extends TableCell<Map, HBox> {
    
    ValueBoxCell(PlanningSummaryView view) {
        getStyleClass().add("table-row-cell-background-colored");
    }

    @Override
    protected void updateItem(HBox item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setGraphic(null);
            setText(null);
        } else {
            setGraphic(item);
        }
    }
}
