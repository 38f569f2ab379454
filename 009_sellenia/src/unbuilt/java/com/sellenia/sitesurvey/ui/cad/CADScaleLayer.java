/*
 * Draws a draggable two-point scale line over the map and turns a length typed for that line into
 * the map's scale. Dragging an endpoint or the whole line only pushes new points into the
 * ScaleMeter. The meter's listener then moves the circles, captures the line's pixel length, fills
 * the input field and repositions the text box. Each world-to-view transform change divides the
 * pixel constants by the zoom factor, so the line, hit areas, pegs and box keep the same size on
 * screen. Until the user confirms a length with Enter, each map change resets the scale from the
 * active map. disposeAndCleanUp detaches the length-unit listener added in the constructor.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.util.NumberParser;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.support.LengthUnitSetting;
import com.google.common.util.concurrent.AtomicDouble;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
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

public class CADScaleLayer extends AbstractMapDependentPaneLayer {

    /**
     * Sizes are in screen pixels; revalidateScaleToolSize divides each by the world-to-view zoom
     * factor to get the world-unit values the shapes bind to.
     */
    private static final int SELECTION_WIDTH_IN_PIXELS = 25;
    private static final int SCALE_FACTOR_PIXELS = 1;
    private static final double LINE_STROKE_WIDTH_IN_PIXELS = 2;
    private static final double PEG_SIZE_PIXELS = 1.8;
    private static final int TEXTFIELD_WIDTH_IN_PIXELS = 55;
    private static final int PIXEL_LABEL_WIDTH_IN_PIXELS = 80;
    /**
     * Initial text and accepted range handed to the numeric input field; setScaleFromUserInput
     * additionally rejects zero.
     */
    private static final String DEFAULT_VALUE = "0";
    private static final Double MIN_VALUE = 0.0;
    private static final Double MAX_VALUE = Double.MAX_VALUE;

    /**
     * Shared formatter used both to parse typed lengths and to format shown lengths and limits, so
     * input and output agree on the locale's separators.
     */
    private static final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);

    /**
     * These hold world-unit values recomputed on zoom; the circles and lines bind to them, so one
     * set call resizes every bound shape.
     */
    private final DoubleProperty lineWidth = new SimpleDoubleProperty(LINE_STROKE_WIDTH_IN_PIXELS);
    private final DoubleProperty selectionWidth = new SimpleDoubleProperty(SELECTION_WIDTH_IN_PIXELS);
    private final DoubleProperty scaleFactor = new SimpleDoubleProperty(SCALE_FACTOR_PIXELS);
    private final DoubleProperty pegSizeFactor = new SimpleDoubleProperty(PEG_SIZE_PIXELS);
    /**
     * Layout position of the scale box, written by UIUtil.alignTextBox in updatePosition and bound
     * to the box's layoutX and layoutY.
     */
    private final DoubleProperty textBoxXProperty = new SimpleDoubleProperty();
    private final DoubleProperty textBoxYProperty = new SimpleDoubleProperty();
    /**
     * Set to true once a typed length is accepted; after that updateScaleFromActiveMap stops
     * overwriting the scale on map changes.
     */
    private final SimpleBooleanProperty userInputProperty = new SimpleBooleanProperty(false);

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

    /**
     * Captured by showTextBox from the meter; it stays 0 until the meter has both points, and
     * setScaleFromUserInput does nothing while it is 0.
     */
    private double scaleMeterLengthInPixels = 0;
    private double startPosX;
    private double startPosY;
    private double endPosX;
    private double endPosY;

    public CADScaleLayer(MapModel mapModel, ScaleMeter scaleMeter, LengthUnitSetting lengthUnit) {
        super(mapModel, true);
        this.scaleMeter = scaleMeter;
        this.lengthUnitSelection = lengthUnit;

        // The circles have transparent fill and stroke, so they are invisible hit targets whose
        // radius follows selectionWidth.
        startCircle = createCircle();
        endCircle = createCircle();
        // transformCircle tracks the start centre through bindings but is not placed in the group,
        // so it is not drawn.
        transformCircle = createCircle();
        transformCircle.centerXProperty().bind(startCircle.centerXProperty());
        transformCircle.centerYProperty().bind(startCircle.centerYProperty());

        Line line = createLine();
        // The invisible line is as wide as selectionWidth, which gives the thin visible line a
        // wide grab area for dragging.
        Line transparentLine  = createTransparentLine();

        Path pegStart = UIUtil.createCrossPeg(startCircle);
        Path pegEnd = UIUtil.createCrossPeg(endCircle);

        // Later children are drawn on top and are hit first, so near an endpoint the circles take
        // the mouse event before the transparent line does.
        group = new Group(line, transparentLine, pegStart, pegEnd, startCircle, endCircle);
        group.setOpacity(0.95);
        inputField = createInputField();
        Label lengthUnitLabel = createLengthUnitLabel(lengthUnit.getLengthUnit());
        // The listener is kept in a field so that disposeAndCleanUp can remove this same instance.
        lengthUnitSelectionUpdateListener = () -> {
            updateLengthUnitLabel(lengthUnit, lengthUnitLabel);
        };
        lengthUnit.addUpdateListener(lengthUnitSelectionUpdateListener);

        lengthBox = createLengthBox(inputField, lengthUnitLabel);
        scaleBox = new VBox(lengthBox);
        scaleBox.getStyleClass().add("map-scale-box");
        scaleBox.layoutXProperty().bind(textBoxXProperty);
        scaleBox.layoutYProperty().bind(textBoxYProperty);
        infoLabel = createInfoLabel();

        // A single Scale instance is shared by both pegs, so one update resizes both; a separate
        // Scale sizes the text box.
        Scale pegSizeTransform = new Scale();
        Scale scaleTransform = new Scale();

        scaleBox.getTransforms().add(scaleTransform);

        pegStart.getTransforms().add(pegSizeTransform);
        pegEnd.getTransforms().add(pegSizeTransform);

        // Only pegSizeFactor is observed, yet scaleTransform is refreshed here as well. This works
        // because revalidateScaleToolSize sets scaleFactor first and derives both values from the
        // same zoom. For example, a zoom of 2 gives scaleFactor 0.5 and a peg size of 0.9.
        pegSizeFactor.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            pegSizeTransform.setX(pegSizeFactor.get());
            pegSizeTransform.setY(pegSizeFactor.get());
            scaleTransform.setX(scaleFactor.get());
            scaleTransform.setY(scaleFactor.get());
        });

        getPane().getChildren().addAll(group, scaleBox);
        // The pane must receive mouse events for the circle and line drag handlers to fire.
        getPane().setMouseTransparent(false);

        // Panning or zooming changes the transform, so the sizes in world units and the box
        // position are recomputed.
        getMapModel().getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
                event -> {
                    revalidateScaleToolSize();
                });

        mapModel.addMapChangedListener(() -> {
            updateScaleFromActiveMap();
        });

        // Drags rely on this listener: they only update the meter, and the circles move when the
        // meter notifies.
        this.scaleMeter.addListener(() -> {
            updateScaleGroup();
        });

        inputField.setOnMouseClicked(event -> inputField.requestFocus());

        // Lambdas can only capture effectively final locals, so AtomicDouble serves as a mutable
        // holder shared by the press and drag handlers.
        AtomicDouble mouseDiffX = new AtomicDouble(0);
        AtomicDouble mouseDiffY = new AtomicDouble(0);

        // Records where the line was grabbed relative to the start centre, so a drag keeps that
        // offset instead of snapping the start point to the pointer.
        transparentLine.setOnMousePressed(event -> {
            mouseDiffX.set(event.getX() - startCircle.getCenterX());
            mouseDiffY.set(event.getY() - startCircle.getCenterY());
        });

        // start x, start y, end x, end y
        final double[] points = {0, 0, 0, 0};

        // Moves the whole line. Both endpoints shift by the pointer movement, and the result goes
        // through the scale meter.
        transparentLine.setOnMouseDragged(event -> {

            getPane().setCursor(Cursor.CROSSHAIR);

            // The view's corners are mapped to world coordinates, and a drag is accepted only
            // inside them. The margins are 40 screen pixels at the top and 2 at the bottom,
            // converted to world units by scaleFactor. At zoom 2, for example, the top margin is
            // 20 world units.
            Point2D worldEnd = mapModel.getMapTransformModel().getViewToWorldTransform().transform(new Point2D(0, 0));
            Point2D worldBegin = mapModel.getMapTransformModel().getViewToWorldTransform().transform(mapModel.getMapTransformModel().getViewSize().get().getWidth(),
                    mapModel.getMapTransformModel().getViewSize().get().getHeight());

            if (event.getX() > worldEnd.getX() && event.getY() > worldEnd.getY() + 40 * scaleFactor.get() &&
                    event.getX() < worldBegin.getX() && event.getY() < worldBegin.getY() - 2 * scaleFactor.get()) {

                points[0] = startCircle.getCenterX();
                points[1] = startCircle.getCenterY();

                points[2] = endCircle.getCenterX();
                points[3] = endCircle.getCenterY();


                // Shift equals the pointer minus the start minus the grab offset. Example: start
                // (100,100), offset (30,10) and pointer (150,120) give a shift of (20,10), so the
                // start moves to (120,110) and the end moves the same amount.
                Translate translation = new Translate(event.getX() - points[0] - mouseDiffX.get(), event.getY() - points[1]
                        - mouseDiffY.get());

                transformCircle.getTransforms().add(translation);

                // Applies the shift in place to both coordinate pairs in the array: start at index
                // 0 and end at index 2.
                translation.transform2DPoints(points, 0, points, 0, 2);
                scaleMeter.startFromEndTo(new Point(points[0], points[1]), new Point(points[2], points[3]));

            }
        });

        transparentLine.setOnMouseEntered(event -> getPane().setCursor(Cursor.CROSSHAIR));
        transparentLine.setOnMouseExited(event -> getPane().setCursor(Cursor.DEFAULT));

        startCircle.setOnMouseEntered(event -> getPane().setCursor(Cursor.HAND));
        startCircle.setOnMouseExited(event -> getPane().setCursor(Cursor.DEFAULT));

        endCircle.setOnMouseEntered(event -> getPane().setCursor(Cursor.HAND));
        endCircle.setOnMouseExited(event -> getPane().setCursor(Cursor.DEFAULT));

        // Moves only the start point, with the cursor hidden and the same visible-area check. The
        // end point is taken from the circle's current centre.
        startCircle.setOnMouseDragged(event -> {

            getPane().setCursor(Cursor.NONE);

            Point2D worldEnd = mapModel.getMapTransformModel().getViewToWorldTransform().transform(new Point2D(0, 0));
            Point2D worldBegin = mapModel.getMapTransformModel().getViewToWorldTransform().transform(mapModel.getMapTransformModel().getViewSize().get().getWidth(),
                    mapModel.getMapTransformModel().getViewSize().get().getHeight());

            if (event.getX() > worldEnd.getX() && event.getY() > worldEnd.getY() + 40 * scaleFactor.get() &&
                    event.getX() < worldBegin.getX() && event.getY() < worldBegin.getY() - 2 * scaleFactor.get()) {
                startPosX = event.getX();
                startPosY = event.getY();
                Point start = new Point(startPosX, startPosY);
                Point end = new Point(endCircle.getCenterX(), endCircle.getCenterY());
                scaleMeter.startFromEndTo(start, end);
            }
        });

        // Mirrors the start handler: moves only the end point and keeps the start at the start
        // circle's current centre.
        endCircle.setOnMouseDragged(event -> {

            getPane().setCursor(Cursor.NONE);

            Point2D worldEnd = mapModel.getMapTransformModel().getViewToWorldTransform().transform(new Point2D(0, 0));
            Point2D worldBegin = mapModel.getMapTransformModel().getViewToWorldTransform().transform(mapModel.getMapTransformModel().getViewSize().get().getWidth(),
                    mapModel.getMapTransformModel().getViewSize().get().getHeight());

            if (event.getX() > worldEnd.getX() && event.getY() > worldEnd.getY() + 40 * scaleFactor.get() &&
                    event.getX() < worldBegin.getX() && event.getY() < worldBegin.getY() - 2 * scaleFactor.get()) {
                endPosX = event.getX();
                endPosY = event.getY();
                Point start = new Point(startCircle.getCenterX(), startCircle.getCenterY());
                Point end = new Point(endPosX, endPosY);
                scaleMeter.startFromEndTo(start, end);
            }
        });

        // Sizes the shapes for the zoom that is current when the layer is created.
        revalidateScaleToolSize();

    }

    private Label createInfoLabel() {
        Label label = new Label();
        label.setTextFill(UIUtil.SCALE_LINE_TOOLCOLOR);
        // A fixed maximum width plus wrapping keeps the help and limit messages in a narrow column
        // under the input field.
        label.setMaxWidth(135);
        label.getStyleClass().add("map-info-label");
        label.setWrapText(true);
        return label;
    }

    private TextField createInputField() {
        // The change listener is a no-op: a typed value is applied only on Enter, through the key
        // handler below.
        TextField textField = UIUtil.createNumericTextField(
                DEFAULT_VALUE,
                MIN_VALUE, MAX_VALUE, decimalFormat, true,
                (observable, oldValue, newValue) -> {},
                lengthUnitSelection.getLengthUnit().getAbbrev()
        );
        Tooltip tooltip = textField.getTooltip();
        // The helper's tooltip, if any, is made fully transparent rather than removed.
        if (tooltip != null) {
            tooltip.setOpacity(0);
        }
        textField.setMinWidth(TEXTFIELD_WIDTH_IN_PIXELS);
        textField.setAlignment(Pos.CENTER_RIGHT);
        // Enter applies the typed length; any other key shows the help text naming the Enter and
        // Escape keys.
        textField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                setScaleFromUserInput(textField);
            } else {
                showKeyInformation();
            }
        });
        return textField;
    }

    private Label createLengthUnitLabel(LengthUnit lengthUnit) {
        Label lengthUnitLabel = new Label(lengthUnit.getAbbrev());
        lengthUnitLabel.setAlignment(Pos.CENTER);
        return lengthUnitLabel;
    }

    private void updateLengthUnitLabel(LengthUnitSetting lengthUnitProperty, Label lengthUnitLabel) {
        String abbrev = lengthUnitProperty.getLengthUnit().getAbbrev();
        // The abbreviation is read before posting, and the label text is set through
        // runLaterInJfxThread.
        JavaFXUtil.runLaterInJfxThread(() -> lengthUnitLabel.setText(abbrev));
    }

    private HBox createLengthBox(TextField textField, Label label) {
        HBox box = new HBox(textField, label);
        box.setSpacing(5);
        box.setOpacity(0.95);
        box.getStyleClass().add("map-scale-input-box");
        return box;
    }

    private void setScaleFromUserInput(TextField textField) {

        // Example: with the meter unit selected, typing 10 on a 200-pixel line builds a scale from
        // 200 pixels and a length of 10 metres. Any unit other than METERS is taken as feet.
        Optional<Double> lengthValue = NumberParser.parseDouble(textField.getText(), decimalFormat);
        // Unparsable, zero or negative input is ignored, as is any input before the line has a
        // pixel length.
        if (lengthValue.isPresent() && lengthValue.get() > 0 && scaleMeterLengthInPixels != 0) {
            com.sellenia.survey.model.map.scale.Scale scale = com.sellenia.survey.model.map.scale.Scale.pixelsPerLength(scaleMeterLengthInPixels, lengthUnitSelection
                    .getLengthUnit().equals(LengthUnit.METERS) ? Length.metres(lengthValue.get()) : Length
                    .feets(lengthValue.get()));
            // The limited scale is applied, but checkLimit is run on the unlimited scale, so the
            // limits message appears exactly when the typed value fell outside the range.
            com.sellenia.survey.model.map.scale.Scale ls = scale.limit();
            scaleMeter.setScale(ls);
            userInputProperty.setValue(true);

            if (!scaleMeter.getScale().equals(ls)) { // the scale meter did not keep the limited scale, set it again later
                SwingUtilitiesSellenia.invokeLater(() -> scaleMeter.setScale(ls));
            }

            if (!com.sellenia.survey.model.map.scale.Scale.checkLimit(scale).equals(com.sellenia.survey.model.map.scale.Scale.Limit.WITHIN)) {
                showLimitInformation();
            }
        }
    }

    public SimpleBooleanProperty getUserInputProperty() {
        return userInputProperty;
    }

    @Override
    public void layerVisibilityChanged() {
    }

    private void showLimitInformation() {
        // Removing the label first keeps it from being added twice, which JavaFX rejects as
        // duplicate children.
        scaleBox.getChildren().remove(infoLabel);
        // The minimum and maximum scales are shown in pixels per selected unit, with a leading
        // newline that moves the range onto its own line.
        String str = MessageFormat.format(Messages.getString("ScaleTextBoxLayer.limitFormat"),
                "\n" + makePixelsPerLengthUnitString(com.sellenia.survey.model.map.scale.Scale.MIN),
                makePixelsPerLengthUnitString(com.sellenia.survey.model.map.scale.Scale.MAX));
        infoLabel.setText(str);
        scaleBox.getChildren().add(infoLabel);
        updatePosition();

    }

    private String makePixelsPerLengthUnitString(com.sellenia.survey.model.map.scale.Scale scale) {
        decimalFormat.format(scale.toPixelsPerLengthUnit(lengthUnitSelection.getLengthUnit()));
        String pixel = decimalFormat.format(scale.toPixelsPerLengthUnit(lengthUnitSelection.getLengthUnit()));
        return MessageFormat.format(Messages.getString("ScaleTextBoxLayer.pixelsPerLengthFormat"), pixel, lengthUnitSelection.getLengthUnit().getAbbrev());
    }

    private void showKeyInformation() {

        scaleBox.getChildren().remove(infoLabel);

        // The newline prefixes put each key name on its own line in the help text.
        String keyEnter = "\n" + KeyCode.ENTER.getName();
        String keyEscape = "\n" + KeyCode.ESCAPE.getName();
        String formatString = Messages.getString("ScaleTextBoxLayer.helpFormat");
        final String helpString = MessageFormat.format(formatString, keyEnter, keyEscape);
        infoLabel.setText(helpString);

        scaleBox.getChildren().add(infoLabel);
        updatePosition();

    }

    private void updateScaleFromActiveMap() {
        if (!userInputProperty.get()) {
            // Until the user types a length, the scale comes from the map's units per metre,
            // interpreted as pixels per metre.
            scaleMeter.setScale(com.sellenia.survey.model.map.scale.Scale.pixelsPerMeter(getMapModel().getMapScaleUnitsPerMeter()));
        }
    }

    private Circle createCircle() {
        Circle circle = new Circle();
        circle.radiusProperty().bind(selectionWidth);
        circle.setFill(Color.TRANSPARENT);
        circle.setStroke(Color.TRANSPARENT);
        return circle;
    }

    private Line createLine() {
        Line line = new Line();
        line.setStroke(UIUtil.SCALE_LINE_TOOLCOLOR);
        line.strokeWidthProperty().bind(lineWidth);
        line.startXProperty().bind(startCircle.centerXProperty());
        line.startYProperty().bind(startCircle.centerYProperty());
        line.endXProperty().bind(endCircle.centerXProperty());
        line.endYProperty().bind(endCircle.centerYProperty());
        return line;
    }

    private Line createTransparentLine() {
        Line line = new Line();
        line.setStroke(Color.TRANSPARENT);
        line.strokeWidthProperty().bind(selectionWidth);
        line.startXProperty().bind(startCircle.centerXProperty());
        line.startYProperty().bind(startCircle.centerYProperty());
        line.endXProperty().bind(endCircle.centerXProperty());
        line.endYProperty().bind(endCircle.centerYProperty());
        return line;
    }

    private void showTextBox() {
        // Does nothing until the meter has both points. Otherwise it captures the pixel length,
        // hides any help or limit text, refills the field and repositions the box.
        if (scaleMeter.hasStartAndEnd()) {
            scaleMeterLengthInPixels = scaleMeter.getLengthInPixels().getPixels();
            scaleBox.getChildren().remove(infoLabel);
            updateLengthToInputField();
            updatePosition();
        }
    }

    /**
     * Converts a pixel distance to a Length through the meter's current scale, then reads it in
     * metres or feet according to the selected unit.
     */
    private double getScaleInSelectedLengthUnit(double pixels) {
        Length length = scaleMeter.getScale().fromPixelsToMeter(pixels);
        boolean isMetric = lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS);
        return isMetric ? length.toMetres() : length.toFeet();
    }

    private void updateLengthToInputField() {
        // An undefined scale shows "0.0"; the text is then fully selected, so the next keystrokes
        // replace it.
        if (scaleMeter.getScale().isDefined()) {
            inputField.setText(decimalFormat.format(getScaleInSelectedLengthUnit(scaleMeterLengthInPixels)));
        } else {
            inputField.setText("0.0");
        }
        inputField.selectAll();
    }

    private void revalidateScaleToolSize() {
        // Mxx is used as the zoom factor. A non-finite value leaves the sizes unchanged, but the
        // box is still repositioned. Example: Mxx 0.5 gives a line width of 4 and a selection
        // width of 50 world units.
        double transformFactor = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(transformFactor)) {
            lineWidth.set((1 / transformFactor) * LINE_STROKE_WIDTH_IN_PIXELS);
            selectionWidth.set((1 / transformFactor) * SELECTION_WIDTH_IN_PIXELS);
            scaleFactor.set((1 / transformFactor) * SCALE_FACTOR_PIXELS);
            pegSizeFactor.set(1 / transformFactor * PEG_SIZE_PIXELS);
        }
        updatePosition();
    }

    private void updateScaleGroup() {
        if (scaleMeter.hasStartAndEnd()) {
            // The meter's points are read inside the posted task, so the circles get the points
            // current when the task runs.
            JavaFXUtil.runLaterInJfxThread(() -> {
                Point2D begin = new Point2D(scaleMeter.getBegin().getX(), scaleMeter.getBegin().getY());
                Point2D end = new Point2D(scaleMeter.getEnd().getX(), scaleMeter.getEnd().getY());
                startCircle.setCenterX(begin.getX());
                startCircle.setCenterY(begin.getY());
                endCircle.setCenterX(end.getX());
                endCircle.setCenterY(end.getY());

                showTextBox();

            });
        }
    }

    /*
     * Places the text box above the start point, or below it when the start point
     * lies lower than the end point.
     */
    private void updatePosition() {

        // While the help or limit label is shown, the box is taller, so the upward offset grows
        // from -50 to -90.
        boolean isVisible = scaleBox.getChildren().contains(infoLabel);

        int up = -50;
        int down = 20;

        if (isVisible){
            up = -90;
        }

        // The first and last branches both place the box above the start point; only the middle
        // branch uses the downward offset of 20.
        if (startCircle.getCenterX() > endCircle.getCenterX()
                && startCircle.getCenterY() <= endCircle.getCenterY()) {
            UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty,
                    new Point2D(getStartCircleX(), getStartCircleY()), Optional.of(scaleFactor.get()), up);
        } else if (startCircle.getCenterY() > endCircle.getCenterY()){
            UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty,
                    new Point2D(getStartCircleX(), getStartCircleY()), Optional.of(scaleFactor.get()), down);
        } else {
            UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty,
                    new Point2D(getStartCircleX(), getStartCircleY()), Optional.of(scaleFactor.get()), up);
        }

    }

    public double getStartCircleX() {
        return startCircle.getCenterX();
    }

    public double getStartCircleY() {
        return startCircle.getCenterY();
    }

    /**
     * Detaches the length-unit listener added in the constructor, so the setting no longer updates
     * this layer's label.
     */
    public void disposeAndCleanUp() {
        lengthUnitSelection.removeUpdateListener(lengthUnitSelectionUpdateListener);
    }
}
