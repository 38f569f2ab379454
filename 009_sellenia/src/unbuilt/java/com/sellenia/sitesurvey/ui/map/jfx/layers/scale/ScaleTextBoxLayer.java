/*
 * Shows a floating box on the map where the user types the real length of a drawn scale line, and
 * turns that length into a new map scale. A scale meter listener calls showTextBox once the line
 * has both ends; it stores the line's pixel length, fills the field with the current scale's
 * length, and follows map pans and zooms. Pressing Enter parses the field and applies the new
 * scale to the scale meter and the map. The change runs on the AWT thread as an undoable command
 * in the command history, and then the box closes. Widgets are only touched on the JavaFX thread,
 * while scale and map changes go through SwingUtilitiesSellenia.runInAwtThread.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.scale;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.model.map.scale.Scale.Limit;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.util.NumberParser;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.transform.TransformChangedEvent;

public class ScaleTextBoxLayer extends AbstractMapDependentPaneLayer {

    private static final String DEFAULT_VALUE = "0";
    private static final Double MIN_VALUE = 0.0;
    private static final Double MAX_VALUE = Double.MAX_VALUE;
    private static final int TEXTFIELD_WIDTH_IN_PIXELS = 60;
    private static final int PIXEL_LABEL_WIDTH_IN_PIXELS = 85;
    /**
     * One shared format parses what the user types and formats the pixel count, lengths and
     * limits, so the text shown and the text read back use the same number style.
     */
    private static final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);
    
    private final ScaleMeter scaleMeter;
    private final HBox lengthBox;
    /**
     * Holds lengthBox and, only while a hint is showing, infoLabel; updatePosition checks for
     * infoLabel among its children to decide whether to add extra height.
     */
    private final VBox scaleBox;
    private final Label infoLabel;

    private final StringProperty pixelsInStringProperty = new SimpleStringProperty();
    /**
     * These two properties are bound to scaleBox's layout position and are written by
     * UIUtil.alignTextBox.
     */
    private final DoubleProperty textBoxXProperty = new SimpleDoubleProperty();
    private final DoubleProperty textBoxYProperty = new SimpleDoubleProperty();
    private final LengthUnitSetting lengthUnitSelection;

    /**
     * The handler currently on the view-to-world transform; it is replaced on each show so that
     * handlers never pile up.
     */
    private EventHandler<TransformChangedEvent> viewChangedListener;
    private final TextField inputField;
    /**
     * Set when the box is shown; while it is 0, Enter changes no scale.
     */
    private double scaleMeterLengthInPixels = 0.0;
    
    public ScaleTextBoxLayer(MapModel mapModel, ScaleMeter scaleMeter,
            MapPresentationModel presentationModel, CommandHistory history,
            LengthUnitSetting lengthUnitSelection) {
        super(mapModel, false);
        this.scaleMeter = scaleMeter;
        this.lengthUnitSelection = lengthUnitSelection;
        // <Pixels><Text Field><Meters or Feet>
        Label pixelLabel = createPixelLabel();
        inputField = createInputField(scaleMeter, presentationModel, history);
        Label lengthUnitLabel = createLengthUnitLabel(lengthUnitSelection);
        
        lengthBox = createLengthBox(pixelLabel, inputField, lengthUnitLabel);
        scaleBox = new VBox(lengthBox);

        scaleBox.layoutXProperty().bind(textBoxXProperty);
        scaleBox.layoutYProperty().bind(textBoxYProperty);
        scaleBox.getStyleClass().add("map-scale-box");
        // The box stays hidden until the scale meter has both a start and an end.
        scaleBox.setVisible(false);
        infoLabel = createInfoLabel();
        scaleMeter.addListener(() -> showTextBox());
        // While the box is hidden the pane lets mouse events through, so it does not block clicks
        // on the map beneath it.
        getPane().mouseTransparentProperty().bind(scaleBox.visibleProperty().not());
        // The pane's children are changed on the JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> getPane().getChildren().add(scaleBox));
    }

    private HBox createLengthBox(Label pixelLabel, TextField inputField, Label lengthUnitLabel) {
        HBox lengthBox = new HBox(pixelLabel, inputField, lengthUnitLabel);
        lengthBox.getStyleClass().add("map-scale-input-box");
        return lengthBox;
    }

    private Label createInfoLabel() {
        Label infoLabel = new Label();
        infoLabel.setTextFill(UIUtil.SCALE_LINE_TOOLCOLOR);
        infoLabel.setMaxWidth(145);
        infoLabel.getStyleClass().add("map-info-label");
        infoLabel.setWrapText(true);
        return infoLabel;
    }

    private Label createLengthUnitLabel(LengthUnitSetting lengthUnitSelection) {
        Label lengthUnitLabel = new Label(lengthUnitSelection.getLengthUnit().getAbbrev());
        lengthUnitLabel.setAlignment(Pos.CENTER);
        // When the unit setting changes, both the unit label and the number in the field are
        // refreshed in the new unit.
        lengthUnitSelection.addUpdateListener((UpdateListener) () -> updateLengthUnitLabel(lengthUnitSelection, lengthUnitLabel));
        return lengthUnitLabel;
    }

    /**
     * The abbreviation is read on the calling thread; the widget changes are queued on the JavaFX
     * thread.
     */
    private void updateLengthUnitLabel(LengthUnitSetting lengthUnitSelection, Label lengthUnitLabel) {
        String newUnits = lengthUnitSelection.getLengthUnit().getAbbrev();
        JavaFXUtil.runLaterInJfxThread(() -> {
            updateLengthToInputField();
            lengthUnitLabel.setText(newUnits);
        });
    }

    private TextField createInputField(ScaleMeter scaleMeter, MapPresentationModel presentationModel, CommandHistory history) {
        TextField inputField = UIUtil.createNumericTextField(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, decimalFormat, true,
                (reciever, oldValue, newValue) -> {}, "m");
        JavaFXStyle.replaceWithStyleClass(inputField.getStyleClass(), "textfield-style-borderless", "textfield-style");

        inputField.setMinWidth(TEXTFIELD_WIDTH_IN_PIXELS);
        inputField.setAlignment(Pos.CENTER_RIGHT);
        // Escape closes the box and Enter applies the typed length. Any other key, including
        // digits, shows the help text about Enter and Escape.
        inputField.setOnKeyPressed(event -> { 
            if (event.getCode().equals(KeyCode.ESCAPE)) {
                closeTextBox();
            } else if (event.getCode().equals(KeyCode.ENTER)) {
                JavaFXUtil.runLaterInJfxThread(() -> setScaleFromUserInput(scaleMeter, presentationModel, history, inputField));
            } else {
                JavaFXUtil.runLaterInJfxThread(() -> showKeyInformation());
            }
       });
        return inputField;
    }

    /**
     * Nothing is applied if the text does not parse, if it is zero, or if no line length was
     * stored. For example, with a 200-pixel line and 10 typed while metres are selected, the scale
     * is built from 200 pixels per 10 metres. Any unit other than METERS is read as feet.
     */
    private void setScaleFromUserInput(ScaleMeter scaleMeter, MapPresentationModel presentationModel, CommandHistory history, TextField inputField) {
        Optional<Double> inputNumber = NumberParser.parseDouble(inputField.getText(), decimalFormat);
        if (inputNumber.isPresent() && inputNumber.get() != 0.0 && scaleMeterLengthInPixels != 0.0) {
            Scale newScale = Scale.pixelsPerLength(scaleMeterLengthInPixels,
                    (lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS)) ? Length.metres(inputNumber.get())
                            : Length.feets(inputNumber.get()));
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                Scale limitedScale = newScale.limit();
                // The map and the old scale are captured when the command is built, before
                // execute, so undo puts the scale meter and the map back to their earlier scale.
                // The map is written only when its scale differs from the target.
                Command command = new Command() {
                    final Map mapToScale = presentationModel.getMap();
                    final Scale oldScale = scaleMeter.getScale();

                    @Override
                    public void undo() {
                        scaleMeter.setScale(oldScale);
                        if (!mapToScale.getScale().equals(oldScale)) {
                            mapToScale.setScale(oldScale);
                        }
                    }

                    @Override
                    public void redo() {
                        scaleMeter.setScale(limitedScale);
                        if (!mapToScale.getScale().equals(limitedScale)) {
                            mapToScale.setScale(limitedScale);
                        }
                    }

                    @Override
                    public boolean isRedoable() {
                        return true;
                    }

                    @Override
                    public void execute() throws CommandException {
                        scaleMeter.setScale(limitedScale);
                        if (!mapToScale.getScale().equals(limitedScale)) {
                            mapToScale.setScale(limitedScale);
                        }
                    }
                };
                // Running the command through the history makes the scale change undoable.
                history.executeQuietly(command);
                // The unclamped newScale is checked, so the limit hint appears whenever the typed
                // value was out of range, even though limitedScale is what gets applied.
                if (!Scale.checkLimit(newScale).equals(Limit.WITHIN)) {
                    JavaFXUtil.runLaterInJfxThread(() -> showLimitInformation());
                }
            });
        }
        // The box closes whether or not the input was accepted.
        closeTextBox();
    }

    private void showLimitInformation() {
        // Removing infoLabel before adding it again keeps it from becoming a duplicate child and
        // places it last in the box.
        scaleBox.getChildren().remove(infoLabel);
        String minPixelsPer = makePixelsPerLengthUnitString(Scale.MIN);
        String maxPixelsPer = makePixelsPerLengthUnitString(Scale.MAX);
        String limitText = MessageFormat.format(Messages.getString("ScaleTextBoxLayer.limitFormat"),
                "\n" + minPixelsPer, maxPixelsPer);
        infoLabel.setText(limitText);
        scaleBox.getChildren().add(infoLabel);
        // The box got taller, so it is placed again.
        updatePosition();
    }

    private void showKeyInformation() {
        scaleBox.getChildren().remove(infoLabel);
        String enterKeyText = KeyCode.ENTER.getName();
        String escKeyText = KeyCode.ESCAPE.getName();
        // Each key name is put on its own line by the leading newline.
        String helpText = MessageFormat.format(Messages.getString("ScaleTextBoxLayer.helpFormat"),
                "\n" + enterKeyText, "\n" + escKeyText);
        infoLabel.setText(helpText);
        scaleBox.getChildren().add(infoLabel);
        updatePosition();
    }

    private String makePixelsPerLengthUnitString(Scale scale) {
        decimalFormat
                .format(scale.toPixelsPerLengthUnit(lengthUnitSelection.getLengthUnit()));
        // Converts the scale to pixels per selected unit, then puts the number and the unit
        // abbreviation into the localized pattern.
        String pixelsPerMeterShortString = decimalFormat
                .format(scale.toPixelsPerLengthUnit(lengthUnitSelection.getLengthUnit()));
        String pixelsPerLengthString = MessageFormat.format(
                Messages.getString("ScaleTextBoxLayer.pixelsPerLengthFormat"), pixelsPerMeterShortString,
                lengthUnitSelection.getLengthUnit().getAbbrev());
        return pixelsPerLengthString;
    }

    private Label createPixelLabel() {
        Label pixelLabel = new Label();
        // The binding updates the label each time showTextBox stores a new pixel count.
        pixelLabel.textProperty().bind(pixelsInStringProperty.concat(Messages.getString("ScaleTextBoxLayer.lengthFieldPrefix")));
        pixelLabel.setPrefWidth(PIXEL_LABEL_WIDTH_IN_PIXELS);
        pixelLabel.setAlignment(Pos.CENTER_RIGHT);
        return pixelLabel;
    }

    private void showTextBox() {
        // Without both ends there is no length to scale against, so the box is closed instead.
        if (scaleMeter.hasStartAndEnd()) {
            scaleMeterLengthInPixels = scaleMeter.getLengthInPixels().getPixels();
            pixelsInStringProperty.set(decimalFormat.format(scaleMeterLengthInPixels));
            scaleBox.getChildren().remove(infoLabel);
            scaleBox.setVisible(true);
            updatePosition();
            updateLengthToInputField();
            inputField.requestFocus();
            // Moves the box with the map while it is panned or zoomed. closeTextBox removes this
            // handler again.
            if (viewChangedListener != null) {
                // Removes the handler from an earlier show first, so repeated shows leave only one
                // handler on the transform.
                getMapModel().getMapTransformModel().getViewToWorldTransform()
                        .removeEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
            }
            viewChangedListener = createViewChangedListener();
            getMapModel().getMapTransformModel().getViewToWorldTransform()
                    .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
        } else {
            closeTextBox();
        }
    }

    private void updateLengthToInputField() {
        if (scaleMeter.getScale().isDefined()) {
            // Shows how long the drawn line is under the current scale. For example, at 20 pixels
            // per metre a 200-pixel line gives 10, or about 32.8 when feet are selected.
            inputField.setText(decimalFormat.format(getScaleInSelectedLengthUnit(scaleMeterLengthInPixels)));
        } else {
            inputField.setText("0.0");
        }
        
        // The text is selected so that the first typed character replaces it.
        inputField.selectAll();
    }

    private void closeTextBox() {
        // Clearing the field, hiding the box (which makes the pane mouse-transparent again) and
        // removing the transform handler all happen on the JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            inputField.clear();
            scaleBox.setVisible(false);
            if (viewChangedListener != null) {
                getMapModel().getMapTransformModel().getViewToWorldTransform()
                        .removeEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
            }
        });
    }

    private double getScaleInSelectedLengthUnit(double pixels) {
        // The scale gives a metre Length for the pixel count, and this is then expressed in the
        // selected unit.
        Length length = scaleMeter.getScale().fromPixelsToMeter(pixels);
        return (lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS)) ? length.toMetres()
                : length.toFeet();
    }

    private EventHandler<TransformChangedEvent> createViewChangedListener() {
        return event -> updatePosition();
    }

    /**
     * Takes the line's start point, applies the map rotation, and maps it to view coordinates with
     * the world-to-view transform. On the JavaFX thread it centres the box horizontally on that
     * point and moves it down by the length box height. A vertical offset is then chosen from the
     * line's direction, with 45 more upward when the info label is shown.
     */
    private void updatePosition() {
        if (scaleMeter.hasStartAndEnd()) {
            Point2D mapSpaceStart = new Point2D((double) scaleMeter.getBegin().getX(), (double) scaleMeter.getBegin().getY());
            mapSpaceStart = getMapModel().getMapRotate().transform(mapSpaceStart);
            Point2D mapStartPosicion = getMapModel().getMapTransformModel().getWorldToViewTransform().transform(mapSpaceStart);

            JavaFXUtil.runLaterInJfxThread(() -> {
                double mapXLocation = Math.round(mapStartPosicion.getX()) - (lengthBox.getWidth() / 2);
                double mapYLocation = Math.round(mapStartPosicion.getY()) + lengthBox.getHeight();
                boolean infoVisible = scaleBox.getChildren().contains(infoLabel);
                final int integerVerticalOffset = -55; // Minus is upwards, Plus is downwards.
                int extraHeight = -0;
                if (infoVisible) {
                    extraHeight -= 45;
                }

                // Example: begin (10,10) and end (5,20) take this branch, giving -55, or -100 with
                // a hint. Begin (10,20) and end (30,5) fall to the next branch, giving -5. Begin
                // (5,10) and end (10,20) reach the last branch.
                if (scaleMeter.getBegin().getX() > scaleMeter.getEnd().getX() && scaleMeter.getBegin().getY() <= scaleMeter.getEnd().getY()) {
                    UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty, new Point2D(mapXLocation, mapYLocation), Optional.empty(), integerVerticalOffset + extraHeight);
                } else if (scaleMeter.getBegin().getY() >= scaleMeter.getEnd().getY()){
                    UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty, new Point2D(mapXLocation, mapYLocation), Optional.empty(), 0 - 5);
                } else {
                    UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty, new Point2D(mapXLocation, mapYLocation), Optional.empty(), integerVerticalOffset + extraHeight);
                }
            });
        }
    }

    @Override
    public void layerVisibilityChanged() {
    }

    @Override
    public void subscribeToRotate(MapModel mapModel) {
    }

}
