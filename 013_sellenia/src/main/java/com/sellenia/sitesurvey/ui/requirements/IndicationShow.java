package com.sellenia.sitesurvey.ui.requirements;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Holds the nodes of one indication. Only valueUnitPane can change later, when a spectrum canvas
 * is attached.
 */
public class IndicationShow implements GridPaneHelper, IndicationAccess {

    private static final int GRAPHIC_TEXT_GAP = 2;

    private final Pane indicationPane;
    private final Node nameNode;
    private final Node valueNode;
    private final Node unitNode;
    private final int sortOrder;
    private Pane valueUnitPane;
    private boolean isValueUpdated;

    IndicationShow(Pane indicationPane, Node name, Node value) {
        this(indicationPane, name, null, value, null, -1);
    }

    IndicationShow(Pane indicationPane, Node name, Node value, int sortOrder) {
        this(indicationPane, name, null, value, null, sortOrder);
    }

    IndicationShow(Pane indicationPane, Node nameNode, GridPane valueUnitPane,
                   Node value, Node unitNode, int sortOrder) {
        super();
        this.indicationPane = indicationPane;
        this.nameNode = nameNode;
        this.valueUnitPane = valueUnitPane;
        this.valueNode = value;
        this.unitNode = unitNode;
        this.sortOrder = sortOrder;
    }

    public boolean hasValueUnit() {
        return null != getValueUnitPane();
    }

    public String getValueString() {
        return getNodeValue(this.valueNode);
    }

    public void setStyleClassByName(String pName) {
        ObservableList<String> styleClass = getIndicationPane().getStyleClass();
        styleClass.clear();
        styleClass.add(pName);
    }

    /**
     * Falls back to the name node when there is neither a pane nor a value. makeIndicationShow
     * relies on this to avoid adding the name twice.
     */
    Node getValuePaneOrNode() {
        if (valueUnitPane == null) {
            if (valueNode == null) {
                return nameNode;
            }
            return valueNode;
        }
        return valueUnitPane;
    }

    private Pane getValueUnitPane() {
        return valueUnitPane;
    }

    /**
     * Value and unit changes set isValueUpdated. Nothing here ever clears it.
     */
    void setValue(String pValue) {
        if (valueNode != null) {
            setNodeValue(valueNode, pValue);
            setValueIsUpdated();
        }
    }

    private void setNodeValue(Node node, String pValue) {
        if (node instanceof Label) {
            Label valueLabel = (Label) node;
            valueLabel.setText(pValue);
        } else if (node instanceof Text) {
            Text valueText = (Text) node;
            valueText.setText(pValue);
        }
    }

    /**
     * Only an empty unit changes the grid alignment, to centered. Nothing here sets it back.
     */
    void setUnit(String pUnit) {
        if (unitNode != null) {
            setNodeValue(unitNode, pUnit);
            setValueIsUpdated();
            if (valueUnitPane instanceof GridPane) {
                GridPane gridPane = (GridPane) valueUnitPane;
                if ("".equals(pUnit)) {
                    gridPane.setAlignment(Pos.BASELINE_CENTER);
                }
            }
        }
    }

    Pane getIndicationPane() {
        return indicationPane;
    }

    public boolean isValueUpdated() {
        return isValueUpdated;
    }

    private void setValueIsUpdated() {
        this.isValueUpdated = true;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Without a pane, builds a VBox holding a canvas of the requested size and appends it. With a
     * two-child pane, replaces any canvas with a fresh one at column 0 or the front. Otherwise,
     * reuses the first existing canvas, ignoring the requested size, or inserts a new one at the
     * front.
     */
    public GraphicsContext getOrMakeGraphicsContext(int pWidth, int pHeight) {
        if (valueUnitPane == null) {
            Pane paneToSpectrum = makePaneToSpectrum();
            Canvas canvas = new Canvas(pWidth, pHeight);
            paneToSpectrum.getChildren().add(canvas);
            valueUnitPane = paneToSpectrum;
            indicationPane.getChildren().add(valueUnitPane);
            return canvas.getGraphicsContext2D();
        } else {
            ObservableList<Node> valueUnitPaneChildren = valueUnitPane.getChildren();
            if (valueUnitPaneChildren.size() == 2) {
                valueUnitPaneChildren.stream()
                        .filter(node -> node instanceof Canvas)
                        .forEach(valueUnitPaneChildren::remove);
                Canvas canvas = new Canvas(pWidth, pHeight);
                if (valueUnitPane instanceof GridPane) {
                    GridPane gridPane = (GridPane) valueUnitPane;
                    // Column 0 is the one makeValueUnitGridPane leaves free for signal and ping.
                    addIntoColumn(gridPane, canvas, 0);
                    alignInGrid(canvas, HPos.LEFT, VPos.BASELINE);
                } else {
                    valueUnitPaneChildren.add(0, canvas);
                }
                return canvas.getGraphicsContext2D();
            } else {
                List<Node> spectrum = valueUnitPaneChildren.stream()
                        .filter(node -> node instanceof Canvas)
                        .collect(Collectors.toList());
                if (spectrum.size() > 0) {
                    return ((Canvas) spectrum.get(0)).getGraphicsContext2D();
                }
                Canvas canvas = new Canvas(pWidth, pHeight);
                valueUnitPaneChildren.add(0, canvas);
                return canvas.getGraphicsContext2D();
            }
        }
    }

    /**
     * Acts only on a grid pane and is a no-op otherwise. Cell (0,0) must hold a Labeled, such as
     * sidekick's empty Label, or this throws IllegalArgumentException.
     */
    public void setLabelImageView(ImageView pImageView) {
        if (valueUnitPane instanceof GridPane) {
            GridPane gridPane = (GridPane) valueUnitPane;
            Node labelChild = getNodeBy(gridPane, 0, 0);
            if (labelChild instanceof Labeled) {
                Labeled label = (Labeled) labelChild;
                label.setGraphic(pImageView);
                label.setGraphicTextGap(GRAPHIC_TEXT_GAP);
                GridPane.setHalignment(label, HPos.LEFT);
            } else {
                throw new IllegalArgumentException(
                        "We don't know how to add image into text");
            }
        }
    }

    /**
     * Requires a value node. Name-only shows have none, and this throws NullPointerException.
     */
    public void setValueStyleClass(String pValueStyleName) {
        valueNode.getStyleClass().add(pValueStyleName);
    }

    public void removeValueStyleClass(String pValueStyleName) {
        valueNode.getStyleClass().remove(pValueStyleName);
    }

    /**
     * Null and nodes other than Label or Text yield "".
     */
    private String getNodeValue(Node pNode) {
        String nodeValue = "";
        if (pNode instanceof Label) {
            nodeValue = ((Label) pNode).getText();
        } else if (pNode instanceof Text) {
            nodeValue = ((Text) pNode).getText();
        }
        return nodeValue;
    }

    private Pane makePaneToSpectrum() {
        VBox paneToSpectrum = new VBox(1.0);
        paneToSpectrum.setPadding(new Insets(0.0, 0.0, 1.0, 0.0));
        paneToSpectrum.setAlignment(Pos.BASELINE_CENTER);
        return paneToSpectrum;
    }

    /**
     * True when a unit is wanted but no value/unit pane exists, which makes getOrMake rebuild the
     * show. An attached spectrum pane also counts as a pane.
     */
    boolean isNotificationWhileUnitHasContent(String pUnit) {
        return !"".equals(pUnit) && getValueUnitPane() == null;
    }

}
