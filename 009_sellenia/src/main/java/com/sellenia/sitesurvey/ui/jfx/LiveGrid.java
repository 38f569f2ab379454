/*
 * A two-by-two GridPane with a 70/30 column split and equal rows, where each set*Node call wraps a
 * node in an AnchorPane sized to its cell and replaces whatever occupied that cell. Left-column
 * cells get 70 percent of the width minus one gap, right-column cells 30 percent.
 */
package com.sellenia.sitesurvey.ui.jfx;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;

public class LiveGrid extends GridPane {
    public static final double GRID_GAP = 10.0;

    public LiveGrid() {
        setAlignment(Pos.CENTER);
        setHgap(GRID_GAP);
        setVgap(GRID_GAP);
        getStyleClass().add("color-default");
        ColumnConstraints leftColumn = new ColumnConstraints();
        leftColumn.setPercentWidth(70);
        getColumnConstraints().add(leftColumn);
        ColumnConstraints rightColumn = new ColumnConstraints();
        rightColumn.setPercentWidth(30);
        getColumnConstraints().add(rightColumn);
        RowConstraints rowConstraints = new RowConstraints();
        rowConstraints.setPercentHeight(50);
        getRowConstraints().add(rowConstraints);
        getRowConstraints().add(rowConstraints);
    }

    public void setTopLeftNode(Node node) {
        setNodeToGrid(node, 0, 0, true);

    }

    public void setBottomLeftNode(Node node) {
        setNodeToGrid(node, 1, 0, true);
    }

    public void setTopRightNode(Node node) {
        setNodeToGrid(node, 0, 1, false);
    }

    public void setBottomRightNode(Node node) {
        setNodeToGrid(node, 1, 1, false);
    }

    /**
     * The flag picks the width share: with a 1010-pixel grid, (1010 - 10) * 0.7 = 700 for left
     * cells and (1010 - 10) * 0.3 = 300 for right cells, while each height is (height - 10) / 2.
     */
    private void setNodeToGrid(Node node, int rowIndex, int columnIndex, boolean triplePane) {
        // Removes only the child in the same row and column, so the other three cells stay as they
        // are.
        getChildren().removeIf(child -> GridPane.getRowIndex(child) == rowIndex && GridPane.getColumnIndex(child) == columnIndex);
        AnchorPane pane = new AnchorPane();
        pane.getStyleClass().add("color-component");
        LayoutUtil.bindPaneSize(pane,
                (triplePane ? widthProperty().subtract(GRID_GAP).multiply(0.7)
                        : widthProperty().subtract(GRID_GAP).multiply(0.3)),
                heightProperty().subtract(GRID_GAP).divide(2));
        if (node instanceof Region) {
            final Region p = (Region) node;
            // Any earlier bindings on the node's preferred size are dropped before it is bound to
            // follow the wrapper pane.
            p.prefWidthProperty().unbind();
            p.prefHeightProperty().unbind();
            LayoutUtil.bindPaneSize(p, pane.widthProperty(), pane.heightProperty());
        }
        AnchorPane.setTopAnchor(node, 0d);
        AnchorPane.setRightAnchor(node, 0d);
        AnchorPane.setBottomAnchor(node, 0d);
        AnchorPane.setLeftAnchor(node, 0d);
        pane.getChildren().add(node);
        add(pane, columnIndex, rowIndex);
    }

    public void clear() {
        getChildren().clear();
    }

    /**
     * Hidden means opacity exactly zero; the grid still takes part in layout.
     */
    public boolean isHidden() {
        return (getOpacity() == 0);
    }
}
