/*
 * Spacer cell that keeps the colored row background but always clears graphic and text, so no
 * column value is ever drawn.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.survey.model.map.Map;

import javafx.scene.control.TableCell;

class PaddingCell extends TableCell<Map, String> {

    PaddingCell(PlanningSummaryView view) {
        getStyleClass().add("table-row-cell-background-colored");
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        setGraphic(null);
        setText(null);
    }
}
