/*
 * Draws a draggable measuring line on the map and turns a length the user types for it into the
 * map scale. Two transparent circles act as the endpoint handles. A visible line and a wider
 * transparent hit line are bound to the circles' centres, and cross pegs are drawn at both ends.
 * Dragging a handle or the line only calls scaleMeter.startFromEndTo; the meter's listener then
 * runs updateScaleGroup, which moves the circles to the meter's begin and end and refreshes the
 * input box. Pressing Enter in the box builds a limited Scale from the measured pixel length and
 * the typed length and sets it on the meter. Every world-to-view transform change divides the
 * stroke, hit, peg and text-box sizes by the view's x scale.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.map.scale.Scale.Limit;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.NumberParser;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.google.common.util.concurrent.AtomicDouble;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Path;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;
import javafx.scene.transform.Translate;

import javax.swing.SwingUtilities;

public class CADScaleLayer extends AbstractMapDependentPaneLayer {

    /**
     * Radius of the handle circles and stroke width of the transparent hit line, in screen pixels
     * before division by the zoom.
     */
    private static final int SELECTION_WIDTH_IN_PIXELS = 25;
    private static final int SCALE_FACTOR_PIXELS = 1;
    private static final double LINE_STROKE_WIDTH_IN_PIXELS = 2.0;
    private static final double PEG_SIZE_PIXELS = 1.8;
    private static final int TEXTFIELD_WIDTH_IN_PIXELS = 55;
    private static final int PIXEL_LABEL_WIDTH_IN_PIXELS = 80;
    /**
     * Initial text and accepted range handed to the numeric text field; the range has no upper
     * bound in practice.
     */
    private static final String DEFAULT_VALUE = "0";
    private static final Double MIN_VALUE = 0.0;
    private static final Double MAX_VALUE = Double.MAX_VALUE;
    /**
     * Static and shared by all instances; used both to parse typed lengths and to format shown
     * lengths, so both go through one format.
     */
    private static final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);

    /**
     * Each of these four is recomputed in revalidateScaleToolSize as a pixel constant divided by
     * the zoom, and is bound to or read by the shapes.
     */
    private final DoubleProperty lineWidth = new SimpleDoubleProperty(LINE_STROKE_WIDTH_IN_PIXELS);
    private final DoubleProperty selectionWidth = new SimpleDoubleProperty(SELECTION_WIDTH_IN_PIXELS);
    private final DoubleProperty scaleFactor = new SimpleDoubleProperty(SCALE_FACTOR_PIXELS);
    private final DoubleProperty pegSizeFactor = new SimpleDoubleProperty(PEG_SIZE_PIXELS);
    /**
     * Written by UIUtil.alignTextBox in updatePosition and bound to the layout position of
     * scaleBox.
     */
    private final DoubleProperty textBoxXProperty = new SimpleDoubleProperty();
    private final DoubleProperty textBoxYProperty = new SimpleDoubleProperty();
    /**
     * Becomes true after the first entry that passes the checks in setScaleFromUserInput, and
     * nothing here resets it. While true, map changes no longer replace the meter's scale.
     */
    private final SimpleBooleanProperty userInputProperty = new SimpleBooleanProperty(false);

    /**
     * Cached from the meter in showTextBox. It stays 0 until the meter has both ends, and
     * setScaleFromUserInput ignores Enter while it is 0.
     */
    private double scaleMeterLengthInPixels = 0;
    private final ScaleMeter scaleMeter;
    private final Circle startCircle;
    private final Circle endCircle;
    private final Circle transformCircle;
    private final Group group;
    private final HBox lengthBox;
    private final VBox scaleBox;
    private final Label infoLabel;
    private final TextField inputField;

    private final LengthUnitSetting lengthUnitSelection;
    private final UpdateListener lengthUnitSelectionUpdateListener;

    private double startPosX, startPosY;
    private double endPosX, endPosY;

    public CADScaleLayer(MapModel mapModel, ScaleMeter scaleMeter, LengthUnitSetting lengthUnitSelection) {
        super(mapModel, true);
        this.scaleMeter = scaleMeter;
        this.lengthUnitSelection = lengthUnitSelection;

        startCircle = createCircle();
        endCircle = createCircle();
        transformCircle = createCircle();
        // Follows the start circle's centre through bindings; the line-drag handler attaches its
        // translations to this circle, which is not part of the drawn group.
        transformCircle.centerXProperty().bind(startCircle.centerXProperty());
        transformCircle.centerYProperty().bind(startCircle.centerYProperty());
        Line line = createLine();
        Line transparentLine = createTransparentLine();
        Path startPeg = UIUtil.createCrossPeg(startCircle);
        Path endPeg = UIUtil.createCrossPeg(endCircle);

        // Children later in the list are drawn on top and picked first, so the handle circles get
        // mouse events over the ends of the lines.
        this.group = new Group(line, transparentLine, startPeg, endPeg, startCircle, endCircle);
        group.setOpacity(0.95);

        this.inputField = createInputField();
        Label lengthUnitLabel = createLengthUnitLabel(lengthUnitSelection.getLengthUnit());
        // Keeps the unit label in step with the unit setting; disposeAndCleanUp removes this
        // listener.
        this.lengthUnitSelectionUpdateListener = () -> updateLengthUnitLabel(lengthUnitSelection, lengthUnitLabel);
        lengthUnitSelection.addUpdateListener(lengthUnitSelectionUpdateListener);

        this.lengthBox = createLengthBox(lengthUnitLabel);

        infoLabel = createInfoLabel();

        scaleBox = new VBox(lengthBox);
        scaleBox.layoutXProperty().bind(textBoxXProperty);
        scaleBox.layoutYProperty().bind(textBoxYProperty);

        // The same Scale instance transforms both pegs, so they always resize together;
        // textBoxScale resizes the input box separately.
        Scale scale = new Scale();
        Scale textBoxScale = new Scale();
        scaleBox.getTransforms().add(textBoxScale);
        startPeg.getTransforms().add(scale);
        endPeg.getTransforms().add(scale);

        // Only pegSizeFactor is observed, yet the text box scale is read from scaleFactor here.
        // This works because revalidateScaleToolSize sets scaleFactor before pegSizeFactor, so
        // scaleFactor is already current when this fires. It fires only when the peg factor
        // actually changes.
        pegSizeFactor.addListener((observable, oldValue, newValue) -> {
            scale.setX(pegSizeFactor.get());
            scale.setY(pegSizeFactor.get());
            textBoxScale.setX(scaleFactor.get());
            textBoxScale.setY(scaleFactor.get());
        });

        getPane().getChildren().addAll(group, scaleBox);
        getPane().setMouseTransparent(false);

        // Each pan or zoom of the world-to-view transform resizes the tool and moves the text box.
        getMapModel().getMapTransformModel().getWorldToViewTransform()
            .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, ev -> {
                revalidateScaleToolSize();
            });

        // A map change re-derives the scale from the active map unless the user has already
        // entered one.
        mapModel.addMapChangedListener(() -> updateScaleFromActiveMap());
        // The meter is the source of truth for the endpoints; the circles move only through this
        // listener.
        scaleMeter.addListener(() -> updateScaleGroup());

        inputField.setOnMouseClicked(event -> inputField.requestFocus());

        // Hold where the press landed on the line, relative to the start circle, so a drag keeps
        // that grab point under the cursor instead of snapping the start to it.
        AtomicDouble offsetX = new AtomicDouble(0);
        AtomicDouble offsetY = new AtomicDouble(0);

        transparentLine.setOnMousePressed(event -> {
            offsetX.set(event.getX() - startCircle.getCenterX());
            offsetY.set(event.getY() - startCircle.getCenterY());
        });

        // Reused buffer holding the start x and y, then the end x and y.
        double[] coords = new double[] { 0.0, 0.0, 0.0, 0.0 };

        transparentLine.setOnMouseDragged(event -> {
            getPane().setCursor(Cursor.CROSSHAIR);
            // upper left position
            Point2D upperLeft = mapModel.getMapTransformModel().getViewToWorldTransform().transform(new Point2D(0, 0));
            // lower right position
            Point2D lowerRight = mapModel.getMapTransformModel().getViewToWorldTransform().transform(
                mapModel.getMapTransformModel().getViewSize().get().getWidth(),
                mapModel.getMapTransformModel().getViewSize().get().getHeight());
            // Drag positions are in world coordinates and are accepted only inside the visible
            // view. The top margin is 40 screen pixels and the bottom margin is 2, scaled by
            // scaleFactor; outside that, the drag is ignored and the line stays put.
            if (event.getX() > upperLeft.getX()
                && event.getY() > upperLeft.getY() + 40 * scaleFactor.get()
                && event.getX() < lowerRight.getX()
                && event.getY() < lowerRight.getY() - 2 * scaleFactor.get()) {

                coords[0] = startCircle.getCenterX();
                coords[1] = startCircle.getCenterY();
                coords[2] = endCircle.getCenterX();
                coords[3] = endCircle.getCenterY();

                // Example: start (100,50), end (200,50), press at (130,52) gives an offset of
                // (30,2). Dragging to (140,60) then gives a translation of (140-100-30, 60-50-2) =
                // (10,8), so the ends become (110,58) and (210,58).
                Translate translate = new Translate(event.getX() - coords[0] - offsetX.get(), event.getY() - coords[1] - offsetY.get());
                transformCircle.getTransforms().add(translate);
                // Moves both points in the buffer in place, keeping the line's length and
                // direction.
                translate.transform2DPoints(coords, 0, coords, 0, 2);

                // Changes only the meter; the circles follow when its listener calls
                // updateScaleGroup.
                scaleMeter.startFromEndTo(
                    new Point(coords[0], coords[1]),
                    new Point(coords[2], coords[3]));
            }
        });
        transparentLine.setOnMouseEntered(event -> getPane().setCursor(Cursor.CROSSHAIR));
        transparentLine.setOnMouseExited(event -> getPane().setCursor(Cursor.DEFAULT));
        startCircle.setOnMouseEntered(event -> getPane().setCursor(Cursor.HAND));
        startCircle.setOnMouseExited(event -> getPane().setCursor(Cursor.DEFAULT));
        endCircle.setOnMouseEntered(event -> getPane().setCursor(Cursor.HAND));
        endCircle.setOnMouseExited(event -> getPane().setCursor(Cursor.DEFAULT));

        // A start-handle drag moves only the start and keeps the end at its current centre; the
        // same view-bounds check applies.
        startCircle.setOnMouseDragged(event -> {
            getPane().setCursor(Cursor.NONE);
            // upper left position
            Point2D upperLeft = mapModel.getMapTransformModel().getViewToWorldTransform().transform(new Point2D(0, 0));
            // lower right position
            Point2D lowerRight = mapModel.getMapTransformModel().getViewToWorldTransform().transform(
                mapModel.getMapTransformModel().getViewSize().get().getWidth(),
                mapModel.getMapTransformModel().getViewSize().get().getHeight());
            if (event.getX() > upperLeft.getX()
                && event.getY() > upperLeft.getY() + 40 * scaleFactor.get()
                && event.getX() < lowerRight.getX()
                && event.getY() < lowerRight.getY() - 2 * scaleFactor.get()) {

                startPosX = event.getX();
                startPosY = event.getY();

                scaleMeter.startFromEndTo(new Point(startPosX, startPosY), new Point(endCircle.getCenterX(), endCircle.getCenterY()));
            }

        });
        // An end-handle drag mirrors the start-handle drag and keeps the start fixed.
        endCircle.setOnMouseDragged(event -> {
            getPane().setCursor(Cursor.NONE);
            // upper left position
            Point2D upperLeft = mapModel.getMapTransformModel().getViewToWorldTransform().transform(new Point2D(0, 0));
            // lower right position
            Point2D lowerRight = mapModel.getMapTransformModel().getViewToWorldTransform().transform(
                mapModel.getMapTransformModel().getViewSize().get().getWidth(),
                mapModel.getMapTransformModel().getViewSize().get().getHeight());
            if (event.getX() > upperLeft.getX()
                && event.getY() > upperLeft.getY() + 40 * scaleFactor.get()
                && event.getX() < lowerRight.getX()
                && event.getY() < lowerRight.getY() - 2 * scaleFactor.get()) {

                endPosX = event.getX();
                endPosY = event.getY();
                scaleMeter.startFromEndTo(
                    new Point(startCircle.getCenterX(), startCircle.getCenterY()),
                    new Point(endPosX, endPosY));
            }

        });

        // Sizes the tool once before any transform event arrives.
        revalidateScaleToolSize();
    }

    /**
     * Uses the inputField field, so the constructor must create the field before calling this.
     */
    private HBox createLengthBox(Label label) {
        HBox lengthBox = new HBox(inputField, label);
        lengthBox.setStyle("-fx-background-color: black; -fx-background-radius: 3, 2;");
        lengthBox.setSpacing(15);
        lengthBox.setPadding(new Insets(5, 5, 5, 5));
        lengthBox.setAlignment(Pos.CENTER);
        lengthBox.setOpacity(0.95);

        return lengthBox;
    }

    private Label createInfoLabel() {
        Label tempInfoLabel = new Label();
        tempInfoLabel.setMaxWidth(135);
        tempInfoLabel.getStyleClass().add("cad-info-label");
        tempInfoLabel.setTextFill(UIUtil.SCALE_LINE_TOOLCOLOR);
        tempInfoLabel.setWrapText(true);
        return tempInfoLabel;
    }

    /**
     * Reads the unit on the calling thread and sets the text on the JavaFX thread.
     */
    private void updateLengthUnitLabel(LengthUnitSetting lengthUnitSelection, Label lengthUnitLabel) {
        String lengthUnit = lengthUnitSelection.getLengthUnit().getAbbrev();
        JavaFXUtil.runLaterInJfxThread(() -> lengthUnitLabel.setText(lengthUnit));
    }

    private Label createLengthUnitLabel(LengthUnit unit) {
        Label label = new Label(unit.getAbbrev());
        label.setAlignment(Pos.CENTER);
        label.getStyleClass().add("map-length-unit-label");
        label.setTextFill(Color.WHITE);
        return label;
    }

    /**
     * The change listener does nothing; input is applied only on Enter. A tooltip, if the field
     * has one, is made fully transparent.
     */
    private TextField createInputField() {
        TextField tempInputField = UIUtil.createNumericTextField(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, decimalFormat, true,
            (observable, oldValue, newValue) -> {
            },
            lengthUnitSelection.getLengthUnit().getAbbrev());
        Tooltip tooltip = tempInputField.getTooltip();
        if (tooltip != null) {
            tooltip.setOpacity(0);
        }
        tempInputField.setMinWidth(TEXTFIELD_WIDTH_IN_PIXELS);
        tempInputField.setAlignment(Pos.CENTER_RIGHT);
        // Enter applies the typed length; any other key shows the help text in the info label.
        tempInputField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                setScaleFromUserInput(tempInputField);
            } else {
                showKeyInformation();
            }
        });

        return tempInputField;
    }

    /**
     * Does nothing unless the text parses, the value is greater than 0 and the meter has a
     * measured length. The !(x > 0) form also rejects NaN. The number is read as metres when the
     * unit is METERS and as feet otherwise, and it is paired with the cached pixel length.
     */
    private void setScaleFromUserInput(TextField inputField) {
        Optional<Double> mapScaleUnitsOptional = NumberParser.parseDouble(inputField.getText(), decimalFormat);
        if (!mapScaleUnitsOptional.isPresent() || !(mapScaleUnitsOptional.get() > 0) || scaleMeterLengthInPixels == 0) {
            return;
        }
        com.sellenia.survey.model.map.scale.Scale scale = com.sellenia.survey.model.map.scale.Scale.pixelsPerLength(scaleMeterLengthInPixels,
            lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS)
                ? Length.metres(mapScaleUnitsOptional.get())
                : Length.feets(mapScaleUnitsOptional.get()));
        // The limited scale is what gets applied; the unlimited one is kept to decide below
        // whether to show the limit message.
        com.sellenia.survey.model.map.scale.Scale newScale = scale.limit();
        scaleMeter.setScale(newScale);
        // From now on updateScaleFromActiveMap leaves the meter's scale alone.
        userInputProperty.setValue(true);

        // If the meter did not keep the new scale, apply it again later
        if (!scaleMeter.getScale().equals(newScale)) {
            SwingUtilities.invokeLater(() -> scaleMeter.setScale(newScale));
        }
        // Checks the scale from before limiting, so the message appears exactly when limiting
        // changed it.
        if (!com.sellenia.survey.model.map.scale.Scale.checkLimit(scale).equals(Limit.WITHIN)) {
            showLimitInformation();
        }
    }

    public SimpleBooleanProperty getUserInputProperty() {
        return userInputProperty;
    }

    /**
     * Removing the label first avoids adding the same node twice, which JavaFX children lists
     * reject. The box grows, so it is repositioned.
     */
    private void showLimitInformation() {
        scaleBox.getChildren().remove(infoLabel);

        String infoTextTemplate = Messages.getString("ScaleTextBoxLayer.limitFormat");
        String minPixelsPerLengthUnit = makePixelsPerLengthUnitString(com.sellenia.survey.model.map.scale.Scale.MIN);
        String maxPixelsPerLengthUnit = makePixelsPerLengthUnitString(com.sellenia.survey.model.map.scale.Scale.MAX);
        String newLine = "\n";
        // The template gets the minimum text, preceded by a line break, and the maximum text.
        String infoText = MessageFormat.format(infoTextTemplate, newLine + minPixelsPerLengthUnit, maxPixelsPerLengthUnit);

        infoLabel.setText(infoText);

        scaleBox.getChildren().add(infoLabel);
        updatePosition();
    }

    /**
     * Converts the scale to pixels per current length unit, formats it with the shared format and
     * fills the template with that value and the unit's abbreviation.
     */
    private String makePixelsPerLengthUnitString(com.sellenia.survey.model.map.scale.Scale scale) {
        decimalFormat.format(scale.toPixelsPerLengthUnit(lengthUnitSelection.getLengthUnit()));
        String pixelsPerLengthUnit = decimalFormat.format(scale.toPixelsPerLengthUnit(lengthUnitSelection.getLengthUnit()));
        return MessageFormat.format(
            Messages.getString("ScaleTextBoxLayer.pixelsPerLengthFormat"),
            pixelsPerLengthUnit,
            lengthUnitSelection.getLengthUnit().getAbbrev());
    }

    /**
     * Shows which keys apply or cancel, each key name starting on a new line, and swaps the label
     * in again as in showLimitInformation.
     */
    private void showKeyInformation() {
        scaleBox.getChildren().remove(infoLabel);

        String newScaleKeyText = "\n" + KeyCode.ENTER.getName();
        String cancelKeyText = "\n" + KeyCode.ESCAPE.getName();
        String infoTextTemplate = Messages.getString("ScaleTextBoxLayer.helpFormat");
        String infoText = MessageFormat.format(infoTextTemplate, newScaleKeyText, cancelKeyText);
        infoLabel.setText(infoText);

        scaleBox.getChildren().add(infoLabel);
        updatePosition();
    }

    /**
     * Builds the scale from the active map's scale units per metre.
     */
    private void updateScaleFromActiveMap() {
        if (!userInputProperty.get()) {
            scaleMeter.setScale(
                com.sellenia.survey.model.map.scale.Scale.pixelsPerMeter(getMapModel().getMapScaleUnitsPerMeter()));
        }
    }

    /**
     * Invisible grab handle; its radius follows selectionWidth, so it stays the same size on
     * screen at any zoom.
     */
    private Circle createCircle() {
        Circle circle = new Circle();
        circle.radiusProperty().bind(selectionWidth);
        circle.setFill(Color.TRANSPARENT);
        circle.setStroke(Color.TRANSPARENT);
        return circle;
    }

    /**
     * Visible line whose ends are bound to the two circle centres, so moving the circles redraws
     * it.
     */
    private Line createLine() {
        Line scaleLine = new Line();
        scaleLine.setStroke(UIUtil.SCALE_LINE_TOOLCOLOR);
        scaleLine.strokeWidthProperty().bind(lineWidth);
        scaleLine.startXProperty().bind(startCircle.centerXProperty());
        scaleLine.startYProperty().bind(startCircle.centerYProperty());
        scaleLine.endXProperty().bind(endCircle.centerXProperty());
        scaleLine.endYProperty().bind(endCircle.centerYProperty());
        return scaleLine;
    }

    /**
     * Invisible line as wide as the selection width, giving a broad area for grabbing the whole
     * line.
     */
    private Line createTransparentLine() {
        Line scaleLine = new Line();
        scaleLine.setStroke(Color.TRANSPARENT);
        scaleLine.strokeWidthProperty().bind(selectionWidth);
        scaleLine.startXProperty().bind(startCircle.centerXProperty());
        scaleLine.startYProperty().bind(startCircle.centerYProperty());
        scaleLine.endXProperty().bind(endCircle.centerXProperty());
        scaleLine.endYProperty().bind(endCircle.centerYProperty());
        return scaleLine;
    }

    /**
     * Runs only when the meter has both ends: it caches the pixel length, drops any info text,
     * fills in the length and repositions the box.
     */
    private void showTextBox() {
        if (scaleMeter.hasStartAndEnd()) {
            scaleMeterLengthInPixels = scaleMeter.getLengthInPixels().getPixels();
            scaleBox.getChildren().remove(infoLabel);
            updateLengthToInputField();
            updatePosition();
        }
    }

    /**
     * Converts pixels with the meter's current scale to a Length, then reports it in metres or
     * feet according to the setting.
     */
    private double getScaleInSelectedLengthUnit(double pixelLength) {
        Length lengthInMeter = scaleMeter.getScale().fromPixelsToMeter(pixelLength);
        return lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS)
            ? lengthInMeter.toMetres()
            : lengthInMeter.toFeet();
    }

    /**
     * With no defined scale the box shows 0.0. Selecting all lets the next keystrokes replace the
     * value.
     */
    private void updateLengthToInputField() {
        if (scaleMeter.getScale().isDefined()) {
            inputField.setText(decimalFormat.format(getScaleInSelectedLengthUnit(scaleMeterLengthInPixels)));
        } else {
            inputField.setText("0.0");
        }
        inputField.selectAll();
    }

    /**
     * Mxx is the x scale of world to view. A non-finite value leaves the sizes unchanged, but the
     * box is still repositioned. Example: at Mxx 2 the line width becomes 1.0, the selection width
     * 12.5, the scale factor 0.5 and the peg factor 0.9.
     */
    private void revalidateScaleToolSize() {
        double mscale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(mscale)) {
            lineWidth.set(1.0 / mscale * LINE_STROKE_WIDTH_IN_PIXELS);
            selectionWidth.set(1.0 / mscale * SELECTION_WIDTH_IN_PIXELS);
            scaleFactor.set(1.0 / mscale * SCALE_FACTOR_PIXELS);
            pegSizeFactor.set(1.0 / mscale * PEG_SIZE_PIXELS);

        }
        updatePosition();
    }

    /**
     * Does nothing until the meter has both ends; the circle moves and the box refresh are queued
     * on the JavaFX thread.
     */
    private void updateScaleGroup() {
        if (scaleMeter.hasStartAndEnd()) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                Point2D viewStartPoint = new Point2D(scaleMeter.getBegin().getX(), scaleMeter.getBegin().getY());
                Point2D viewEndPoint = new Point2D(scaleMeter.getEnd().getX(), scaleMeter.getEnd().getY());
                this.startCircle.setCenterX(viewStartPoint.getX());
                this.startCircle.setCenterY(viewStartPoint.getY());
                this.endCircle.setCenterX(viewEndPoint.getX());
                this.endCircle.setCenterY(viewEndPoint.getY());
                showTextBox();
            });
        }
    }

    /**
     * Offsets the box 50 units from the start circle, or 90 when the info label is shown. When the
     * start is at or below the end, the start-to-the-right case excepted, a fixed offset of 20 is
     * used instead. Example: start (300,100), end (100,100) takes the first branch; start
     * (100,100), end (300,100) takes the second.
     */
    private void updatePosition() {
        int prefHeight = -50;

        if (scaleBox.getChildren().contains(infoLabel)) {
            prefHeight = -40 - 50;
        }
        // If the start point is to the right of and not below the end point
        if (startCircle.getCenterX() > endCircle.getCenterX() && startCircle.getCenterY() <= endCircle.getCenterY()) {
            UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty,
                new Point2D(getStartCircleX(), getStartCircleY()), Optional.of(scaleFactor.get()), prefHeight);

        } else if (startCircle.getCenterY() >= endCircle.getCenterY()) {
            UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty,
                new Point2D(getStartCircleX(), getStartCircleY()), Optional.of(scaleFactor.get()), 20);

        } else {
            UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty,
                new Point2D(getStartCircleX(), getStartCircleY()), Optional.of(scaleFactor.get()), prefHeight);
        }
    }

    /**
     * Start handle centre in the pane's coordinates, also used to anchor the text box.
     */
    public double getStartCircleX() {
        return this.startCircle.getCenterX();
    }

    public double getStartCircleY() {
        return this.startCircle.getCenterY();
    }

    /**
     * Visibility changes need no extra work in this layer.
     */
    @Override
    public void layerVisibilityChanged() {
    }

    /**
     * Undoes the addUpdateListener call from the constructor so unit changes stop updating this
     * layer's label.
     */
    public void disposeAndCleanUp() {
        lengthUnitSelection.removeUpdateListener(lengthUnitSelectionUpdateListener);
    }
}
