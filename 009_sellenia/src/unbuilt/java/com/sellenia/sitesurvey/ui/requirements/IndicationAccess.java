/*
 * Reads the displayed value text back out of an indication pane. For an HBox that is the second
 * child; for a GridPane it is the node at row 0, column 1. Any other pane gives "". getLabelValue
 * takes the text of a Label or a Text node and returns "" for any other node, including null.
 */
package com.sellenia.sitesurvey.ui.requirements;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

public interface IndicationAccess {

    default String getValue(Pane indication) {
        String value = "";

        if (indication instanceof HBox) {
            // The HBox must have at least two children; otherwise get(1) throws
            // IndexOutOfBoundsException.
            value = getLabelValue(indication.getChildren().get(1));
        } else if (indication instanceof GridPane) {
            GridPane gridPane = (GridPane) indication;
            value = getLabelValue(getNodeBy(gridPane, 0, 1));
        }

        return value;
    }

    default Node getNodeBy(GridPane gridPane, int rowIndex, int columnIndex) {
        Node node = null;
        for (Node currNode : gridPane.getChildren()) {
            // The row and column indices are compared as unboxed ints, so each child visited must
            // have explicit indices set. If no child matches, null is returned, and getLabelValue
            // turns that into "".
            if (GridPane.getRowIndex(currNode) == rowIndex && GridPane.getColumnIndex(currNode) == columnIndex) {
                node = currNode;
                break;
            }
        }
        return node;
    }

    default String getLabelValue(Node label) {
        String value = "";
        if (label instanceof Label) {
            value = ((Label) label).getText();
        } else if (label instanceof Text) {
            value = ((Text) label).getText();
        }
        return value;
    }
}
