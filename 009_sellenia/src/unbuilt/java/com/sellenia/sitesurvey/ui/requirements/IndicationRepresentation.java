package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.HPos;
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
 * Class to hold the JFX Indication to be shown in a mini VBox/HBox
 *
 */
public class IndicationRepresentation implements GridPaneHelper, IndicationAccess {

        /**
         * For a name-only indication, valueUnitGrid, valueLabel and unitText are all null. A grid
         * can still be attached later through getOrMakeValueUnitGrid.
         */
        private static final int GRAPHIC_TEXT_GAP = 2;
        public static final String VALUE_ERROR_STYLECLASS = "red-value-label";
        private final Pane indicationPane;
        private final Label nameLabel;
        private final Label valueLabel;
        private final Text unitText;

        private final int sortOrder;
        private GridPane valueUnitGrid;
        private boolean isValueUpdated;


        IndicationRepresentation(VBox indicationPane, Label nameLabel,
                        GridPane valueUnitGrid, Label valueLabel, Text unitText, int sortOrder) {
                this.indicationPane = indicationPane;
                this.nameLabel = nameLabel;
                this.valueUnitGrid = valueUnitGrid;
                this.valueLabel = valueLabel;
                this.unitText = unitText;
                this.sortOrder = sortOrder;
        }


        public boolean hasValueUnit() {
                return null != getValueUnitGrid();
        }

        public boolean hasUnitLabel() {
                // This requires a grid; call it only when hasValueUnit returns true.
                return getValueUnitGrid().getChildren().contains(unitText);
        }

        public String getValueString() {
                if (valueLabel != null) {
                        return valueLabel.getText();
                }
                return "";
        }

        public void setIndicationStyleClass(String styleClassName) {
                JavaFXStyle.replaceWithStyleClass(indicationPane.getStyleClass(), styleClassName, 
                                IndicationBase.INDICATION_STYLECLASS_GENERIC,
                                IndicationBase.INDICATION_STYLECLASS_LINK);
        }

        /**
         * @return Returns GridPane if ValueUnitGrid was initialized. Otherwise, the
         *         valueLabel is returned
         */
        Node getValueGridOrLabel() {
                return valueUnitGrid != null ? valueUnitGrid : valueLabel;
        }


        private GridPane getValueUnitGrid() {
                return valueUnitGrid;
        }


        /**
         * @return Returns GridPane if ValueUnitGrid was initialized or creates new
         *         GridPane, adds it to indicationPane and then returns it
         */
        public GridPane getOrMakeValueUnitGrid() {
                // A lazily created grid is appended as the last child of the indication pane,
                // below the name.
                if (valueUnitGrid == null) {
                        valueUnitGrid = createEmptyGrid();
                        indicationPane.getChildren().add(valueUnitGrid);
                }
                return getValueUnitGrid();
        }



        void setName(String name) {
                if (nameLabel != null) {
                        nameLabel.setText(name);
                }
        }

        public void setNameLabelStyle(String styleClassName) {
                // Only the default "name" class is swapped out; other style classes on the label
                // stay.
                JavaFXStyle.replaceWithStyleClass(nameLabel.getStyleClass(), styleClassName, "name");
        }

        /**
         * This is a no-op for name-only indications.
         */
        void setValue(String value) {
                if (valueLabel != null) {
                        valueLabel.setText(value);
                        setValueIsUpdated();
                }
        }

        /**
         * This is a no-op when the representation was made without a value. An empty unit removes
         * the unit text from the grid. A non-empty unit puts it back at column 1, row 0, if it is
         * missing.
         */
        void setUnit(String unit) {
                if (unitText != null) {
                        GridPane valueUnitGrid2 = getValueUnitGrid();
                        if (unit.isEmpty()) {
                                valueUnitGrid2.getChildren().remove(unitText);
                                valueUnitGrid2.setAlignment(Pos.CENTER);
                        } else {
                                if (!valueUnitGrid2.getChildren().contains(unitText)) {
                                        valueUnitGrid2.add(unitText, 1, 0);
                                }
                                valueUnitGrid2.setAlignment(Pos.CENTER);
                        }
                        unitText.setText(unit);
                        setValueIsUpdated();
                }
        }

        public Pane getIndicationPane() {
                return indicationPane;
        }

        /**
         * The flag is only ever set to true; nothing in this class clears it.
         */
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
         * The first Canvas already in the grid is reused, so width and height only apply when the
         * canvas is first created. A new canvas goes into column 0, and a grid is made first if
         * none exists.
         */
        public GraphicsContext getOrMakeGraphicsContext(int width, int height) {
                Canvas notificationCanvas = null;
                getOrMakeValueUnitGrid();


                List<Canvas> currentCanvas = valueUnitGrid.getChildren().stream()
                                .filter(x -> x instanceof Canvas).map(y -> (Canvas) y)
                                .collect(Collectors.toList());


                if (currentCanvas.size() > 0) {
                        notificationCanvas = currentCanvas.get(0);
                }

                if (notificationCanvas == null) {
                        notificationCanvas = new Canvas(width, height);
                        addIntoGrid(valueUnitGrid, notificationCanvas, 0,
                                        HPos.CENTER, VPos.BASELINE);
                }

                return notificationCanvas.getGraphicsContext2D();
        }


        /**
         * The node at column 0, row 0 must be a Labeled; otherwise an IllegalArgumentException is
         * thrown.
         */
        public void setLabelImageView(ImageView view) {
                Node nodeBy = getNodeBy(valueUnitGrid, 0, 0);
    if (nodeBy instanceof Labeled) {
        Labeled labeled = (Labeled) nodeBy;
        labeled.setGraphic(view);
        labeled.setGraphicTextGap(GRAPHIC_TEXT_GAP);
        GridPane.setHalignment(labeled, HPos.LEFT);
    } else {
        throw new IllegalArgumentException("No Label present in Grid to add image.");
    }
        }


        /**
         * This requires a value label. The containment check keeps the error class from being
         * added twice.
         */
        public void setValueErrorStyling(boolean isError) {
                if (isError) {
                        if (!valueLabel.getStyleClass().contains(VALUE_ERROR_STYLECLASS)) {
                                valueLabel.getStyleClass().add(VALUE_ERROR_STYLECLASS);
                        }
                } else {
                        valueLabel.getStyleClass().remove(VALUE_ERROR_STYLECLASS);
                }
        }


        private GridPane createEmptyGrid() {
                GridPane grid = new GridPane();
                grid.setAlignment(Pos.CENTER);
                return grid;
        }


        /**
         * True when a unit is supplied for a representation built without a grid; getOrMake then
         * rebuilds the pane.
         */
        boolean isNotificationWhileUnitHasContent(String unit) {
                return !"".equals(unit) && getValueUnitGrid() == null;
        }

}
