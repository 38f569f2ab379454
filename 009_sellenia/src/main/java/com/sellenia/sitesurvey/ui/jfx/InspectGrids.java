/*
 * Holds two stacked sets of two-row grids, one for survey inspection and one for map inspection,
 * inside a left and a right StackPane. showInspectGrid raises one set to the front of both panes,
 * and the set*Node methods put a node into a row of the left or right grid of a given version.
 * Each node is wrapped in an AnchorPane sized to the grid's width and to either one row's height
 * or the full height, so content follows the panes as they resize.
 */
package com.sellenia.sitesurvey.ui.jfx;

import com.sellenia.sitesurvey.ui.survey.inspection.InspectVersion;

import javafx.beans.binding.DoubleExpression;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;

public class InspectGrids {
    public static final double INSPECT_GRID_GAP = 10.0;


    private final StackPane leftContentPane = new StackPane();
    private final StackPane rightContentPane = new StackPane();

    private final GridPane mapInspectLeftSideGrid;
    private final GridPane mapInspectRightSideGrid;
    private final GridPane surveyInspectLeftSideGrid = createColumnGrid();
    private final GridPane surveyInspectRightSideGrid;

    /**
     * Each grid's preferred size is bound to its StackPane's width and height, so the two stacked
     * grids in a pane always fill the same area.
     */
    public InspectGrids() {
        leftContentPane.getChildren().add(surveyInspectLeftSideGrid);
        LayoutUtil.followPaneSize(leftContentPane, surveyInspectLeftSideGrid);

        surveyInspectRightSideGrid = createColumnGrid();
        rightContentPane.getChildren().add(surveyInspectRightSideGrid);
        LayoutUtil.followPaneSize(rightContentPane, surveyInspectRightSideGrid);

        mapInspectLeftSideGrid = createColumnGrid();
        leftContentPane.getChildren().add(mapInspectLeftSideGrid);
        LayoutUtil.followPaneSize(leftContentPane, mapInspectLeftSideGrid);

        mapInspectRightSideGrid = createColumnGrid();
        rightContentPane.getChildren().add(mapInspectRightSideGrid);
        LayoutUtil.followPaneSize(rightContentPane, mapInspectRightSideGrid);
    }

    public StackPane getLeftContentPane() {
        return leftContentPane;
    }

    public StackPane getRightContentPane() {
        return rightContentPane;
    }

    /**
     * Any value other than SURVEY, including null, shows the map grids.
     */
    public void showInspectGrid(InspectVersion inspectVersion) {
        if (InspectVersion.SURVEY.equals(inspectVersion)) {
            surveyInspectLeftSideGrid.toFront();
            surveyInspectRightSideGrid.toFront();
        } else {
            mapInspectLeftSideGrid.toFront();
            mapInspectRightSideGrid.toFront();
        }
    }

    /**
     * Both rows share one RowConstraints object at 50 percent, so each row gets half the height;
     * nodes are only ever placed in column 0.
     */
    public static GridPane createColumnGrid() {
        GridPane mapInspectLeftSideGrid = new GridPane();
        mapInspectLeftSideGrid.setAlignment(Pos.CENTER);
        mapInspectLeftSideGrid.setVgap(INSPECT_GRID_GAP);
        mapInspectLeftSideGrid.getStyleClass().add("color-default");
        RowConstraints constraints = new RowConstraints();
        constraints.setPercentHeight(50);
        mapInspectLeftSideGrid.getRowConstraints().add(constraints);
        mapInspectLeftSideGrid.getRowConstraints().add(constraints);
        return mapInspectLeftSideGrid;
    }

    public void setTopLeftNode(InspectVersion inspectVersion, Node node) {
        setNodeToGrid(inspectVersion, node, 0, 0);
    }

    public void setTopRightNode(InspectVersion inspectVersion, Node node) {
        setNodeToGrid(inspectVersion, node, 0, 1);
    }

    public void setBottomLeftNode(InspectVersion inspectVersion, Node node) {
        setNodeToGrid(inspectVersion, node, 1, 0);
    }

    public void setBottomRightNode(InspectVersion inspectVersion, Node node) {
        setNodeToGrid(inspectVersion, node, 1, 1);
    }

    /**
     * Places the node spanning both rows of the left grid; the row index 0 passed here only
     * decides which existing children get removed.
     */
    public void setLeftNode(InspectVersion inspectVersion, Node node) {
        setNodeToGrid(inspectVersion, node, 0, 0, true);
    }

    public void setRightNode(InspectVersion inspectVersion, Node node) {
        setNodeToGrid(inspectVersion, node, 0, 1, true);
    }

    private void setNodeToGrid(InspectVersion inspectVersion, Node node, int rowIndex, int columnIndex) {
        setNodeToGrid(inspectVersion, node, rowIndex, columnIndex, false);

    }

    /**
     * The column index only chooses the left or right grid; inside that grid every node goes to
     * column 0. Passing a null node just empties that row.
     */
    private void setNodeToGrid(InspectVersion inspectVersion, Node node, int rowIndex, int columnIndex, boolean doesHeightMatchAllRows) {
        GridPane grid = getGrid(inspectVersion, columnIndex);
        // Clears the content of any wrapper pane in the target row first, so the node it held is
        // detached from the wrapper that is about to be dropped.
        for (Node child : grid.getChildren()) {
            int row = GridPane.getRowIndex(child);
            if (row == rowIndex && child instanceof Pane) {
                ((Pane) child).getChildren().clear();
            }
        }
        // Removing by row index alone drops every child in that row; a node spanning both rows
        // starts at row 0, so a row 0 placement removes it.
        grid.getChildren().removeIf(child -> GridPane.getRowIndex(child) == rowIndex);
        if (null == node) {
            return;
        }
        AnchorPane pane = new AnchorPane();
        pane.getStyleClass().add("color-component");
        DoubleExpression allRowsProperty = grid.heightProperty();
        // One row's height is the full height minus the single vertical gap, halved: a 410-pixel
        // grid gives (410 - 10) / 2 = 200 per row.
        DoubleExpression singleRowProperty = allRowsProperty.subtract(INSPECT_GRID_GAP).divide(2);
        LayoutUtil.bindPaneSize(pane, grid.widthProperty(),
                (doesHeightMatchAllRows) ? allRowsProperty : singleRowProperty);
        if (node instanceof Region) {
            LayoutUtil.followPaneSize(pane, (Region) node);
        }
        AnchorPane.setTopAnchor(node, 0d);
        AnchorPane.setRightAnchor(node, 0d);
        AnchorPane.setBottomAnchor(node, 0d);
        AnchorPane.setLeftAnchor(node, 0d);
        pane.getChildren().add(node);
        // A full-height node starts at row 0 and spans two rows; any other node goes into its own
        // row of column 0.
        if (doesHeightMatchAllRows) {
            grid.add(pane, 0, 0, 1, 2);
        } else {
            grid.add(pane, 0, rowIndex);
        }
    }

    private GridPane getGrid(InspectVersion inspectVersion, int columnIndex) {
        if (InspectVersion.SURVEY.equals(inspectVersion)) {
            return (columnIndex == 0) ? surveyInspectLeftSideGrid
                    : surveyInspectRightSideGrid;
        }
        return (columnIndex == 0) ? mapInspectLeftSideGrid : mapInspectRightSideGrid;
    }

}
