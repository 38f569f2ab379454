/*
 * Reads the displayed value text back out of an indication summary pane. An HBox summary is read
 * from its second child; a GridPane summary is read from row 0, column 1. Any other pane, or a
 * node that is neither Label nor Text, yields an empty string.
 */
package com.sellenia.sitesurvey.ui.requirements;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

public interface IndicationAccess {
    default String getValue(Pane indicationSummary) {
        String value = "";
        if (indicationSummary instanceof HBox) {
            HBox summaryBox = (HBox) indicationSummary;
            // Index 1 assumes the value sits after the name; an HBox with fewer than two children
            // throws.
            Node valueLabel = summaryBox.getChildren().get(1);
            value = getLabelValue(valueLabel);
        } else {
            if (indicationSummary instanceof GridPane) {
                GridPane gridPane = (GridPane) indicationSummary;

                // Null when no child sits at that cell; getLabelValue then returns "".
                Node valueLabel = getNodeBy(gridPane, 0, 1);

                value = getLabelValue(valueLabel);
            }
        }
        return value;
    }

    default Node getNodeBy(GridPane indicationSummary, int row, int collumn) {
        Node node = null;
        // Returns the first child whose row and column constraints both match.
        for (Node currNode : indicationSummary.getChildren()) {
            if (GridPane.getRowIndex(currNode) == row && GridPane.getColumnIndex(currNode) == collumn) {
                node = currNode;
                break;
            }
        }
        return node;
    }

    default String getLabelValue(Node node) {
        String value = "";
        if (node instanceof Label) {
            Label labelNode = (Label) node;
            value = labelNode.getText();
        } else if (node instanceof Text) {
            Text textNode = (Text) node;
            value = textNode.getText();
        }
        return value;
    }
}
