/*
 * Mixin default methods that store a node's horizontal and vertical alignment as GridPane
 * constraints and then place the node in a given column of the grid's first row.
 */
package com.sellenia.sitesurvey.ui.requirements;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public interface GridPaneHelper {

    default void addIntoGrid(GridPane gridPane, Node contentNode, int columnNumber, HPos hPos, VPos vPos) {
        alignInGrid(contentNode, hPos, vPos);
        addIntoColumn(gridPane, contentNode, columnNumber);
    }

    default void alignInGrid(Node contentNode, HPos hPos, VPos vPos) {
        GridPane.setHalignment(contentNode, hPos);
        GridPane.setValignment(contentNode, vPos);
    }

    default void addIntoColumn(GridPane gridPane, Node contentNode, int columnNumber) {
        // The row is always 0, so grids built with this helper have a single row. Adding to a
        // column that is already occupied stacks a second node in the same cell.
        gridPane.add(contentNode, columnNumber, 0);
    }
}
