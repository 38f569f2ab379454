/*
 * Shows an editable length box beside the scale-meter line drawn on the map, so the user can type
 * the real length that line stands for and set the map scale from it. A listener on the scale
 * meter calls showTextBox, which records the line's pixel length and fills the field with the
 * current length in the selected unit. It also follows view transform changes so the box stays
 * next to the line; closeTextBox stops following them. Pressing Enter turns the typed length into
 * a Scale and applies it to the meter and the map through an undoable command run on the AWT
 * thread. Escape closes the box, and any other key shows a help note. All scene-graph changes are
 * posted to the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.scale;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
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

    /**
     * Shown as "0.0" when the meter has no defined scale yet.
     */
    private final static String DEFAULT_VALUE = "0";
    private final static Double MIN_VALUE = 0.0;
    private final static Double MAX_VALUE = Double.MAX_VALUE;
    private final static int TEXTFIELD_WIDTH_IN_PIXELS = 60;
    private final static int PIXEL_LABEL_WIDTH_IN_PIXELS = 85;
    /**
     * Used both to parse the typed value and to format every number shown, so the field's text
     * round-trips through the same format.
     */
    private final static DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);
    private final ScaleMeter scaleMeter;
    private final HBox lengthBox;
    private final VBox scaleBox;
    private final Label infoLabel;
    private final StringProperty pixelsInStringProperty = new SimpleStringProperty();
    private final DoubleProperty textBoxXProperty = new SimpleDoubleProperty();
    private final DoubleProperty textBoxYProperty = new SimpleDoubleProperty();
    private final LengthUnitSetting lengthUnitSelection;
    private final TextField inputField;
    /**
     * Pixel length of the meter line, captured when the box is shown. While it is still zero,
     * Enter applies nothing.
     */
    private double scaleMeterLengthInPixels = 0;
    /**
     * The handler currently attached to the view-to-world transform; it is replaced on each show
     * and detached on close.
     */
    private EventHandler<TransformChangedEvent> viewChangedListener;

    public ScaleTextBoxLayer(MapModel mapModel,
                             ScaleMeter scaleMeter,
                             MapPresentationModel presentationModel,
                             CommandHistory commandHistory,
                             LengthUnitSetting lengthUnitSelection) {
        super(mapModel, false);
        this.scaleMeter = scaleMeter;
        this.lengthUnitSelection = lengthUnitSelection;

        Label pixelLabel = createPixelLabel();
        inputField = createInputField(scaleMeter, presentationModel, commandHistory);
        Label unitLabel = createLengthUnitLabel(lengthUnitSelection);
        lengthBox = new HBox(pixelLabel, inputField, unitLabel);
        lengthBox.getStyleClass().add("map-scale-box");
        infoLabel = new Label();
        infoLabel.setMaxWidth(145.0);
        infoLabel.getStyleClass().add("map-info-label");
        infoLabel.setWrapText(true);

        // Holds only the length row at first; infoLabel is added and removed on demand.
        scaleBox = new VBox(lengthBox);
        scaleBox.layoutXProperty().bind(textBoxXProperty);
        scaleBox.layoutYProperty().bind(textBoxYProperty);
        scaleBox.getStyleClass().add("map-scale-box");
        // Stays hidden until the scale meter reports a change.
        scaleBox.setVisible(false);
        scaleMeter.addListener(() -> {
            showTextBox();
        });

        // While the box is hidden, the pane ignores the mouse, so clicks reach the map underneath.
        getPane().mouseTransparentProperty().bind(scaleBox.visibleProperty().not());
        JavaFXUtil.runLaterInJfxThread(() -> {
            getPane().getChildren().add(scaleBox);
        });
    }

    private Label createLengthUnitLabel(LengthUnitSetting lengthUnitSelection) {
        Label label = new Label(lengthUnitSelection.getLengthUnit().getAbbrev());
        label.setAlignment(Pos.CENTER);
        label.getStyleClass().add("map-length-unit-label");
        // A unit change also rewrites the field's value in the new unit, not just the label.
        lengthUnitSelection.addUpdateListener(() -> updateLengthUnitLabel(lengthUnitSelection, label));
        return label;
    }

    /**
     * The abbreviation is read on the calling thread, then applied on the JavaFX thread together
     * with the refreshed field value.
     */
    private void updateLengthUnitLabel(LengthUnitSetting lengthUnitSelection, Label label) {
        String abbrev = lengthUnitSelection.getLengthUnit().getAbbrev();
        JavaFXUtil.runLaterInJfxThread(() -> {
            updateLengthToInputField();
            label.setText(abbrev);
        });

    }

    private TextField createInputField(ScaleMeter meter, MapPresentationModel presentationModel, CommandHistory commandHistory) {
        // The change callback does nothing, so typing alone never changes the scale; the text is
        // read only when Enter is pressed.
        TextField field = UIUtil.createNumericTextField(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, decimalFormat, true,
                (newValue, oldValue, textField) -> {
                    //Do nothing
                }, "m");
        field.setMinWidth(TEXTFIELD_WIDTH_IN_PIXELS);
        field.setAlignment(Pos.CENTER_RIGHT);
        field.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ESCAPE)) {
                closeTextBox();
            } else if(event.getCode().equals(KeyCode.ENTER)) {
                // Posted for later, so the field's text is read after the current key event has
                // been handled.
                JavaFXUtil.runLaterInJfxThread(() ->
                        setScaleFromUserInput(meter,presentationModel,commandHistory, field));
            } else {
                JavaFXUtil.runLaterInJfxThread(this::showKeyInformation);
            }
        });
        return field;
    }

    /**
     * Builds a pixels-per-length scale from the meter's pixel length and the typed length. For
     * example, a 200-pixel line with 10 typed in metres gives 200 pixels per 10 metres. The result
     * is applied to both the meter and the map, and the box always closes afterwards, even when
     * the input was rejected.
     */
    private void setScaleFromUserInput(ScaleMeter meter,
                                       MapPresentationModel presentationModel,
                                       CommandHistory commandHistory,
                                       TextField field) {

        Optional<Double> value = NumberParser.parseDouble(field.getText(), decimalFormat);
        // Unparsable input, a zero length or a zero pixel length skips the update, which avoids a
        // scale built from zero.
        if (value.isPresent() && value.get() != 0.0 && scaleMeterLengthInPixels != 0.0) {
            Scale scale = Scale.pixelsPerLength(scaleMeterLengthInPixels,
                    lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS)?
                        Length.metres(value.get()) : Length.feets(value.get()));
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                // The clamped scale is what gets applied. The unclamped one is kept only to
                // decide, further down, whether to show the limit note.
                Scale limitedScale = scale.limit();
                commandHistory.executeAndRecordQuietly(new Command() {

                    // These fields are filled when the command object is created, before execute
                    // runs, so oldScale is the meter's scale from before the change.
                    final Map mapToScale = presentationModel.getMap();
                    final Scale oldScale = meter.getScale();
                    @Override
                    public void undo() {
                        meter.setScale(oldScale);
                        // Undo puts the meter's previous scale on the map as well, and only writes
                        // the map's scale when it differs.
                        if(!mapToScale.getScale().equals(oldScale)) {
                            mapToScale.setScale(oldScale);
                        }
                    }

                    @Override
                    public void redo() {
                        meter.setScale(limitedScale);
                        if(!mapToScale.getScale().equals(limitedScale)) {
                            mapToScale.setScale(limitedScale);
                        }
                    }

                    @Override
                    public boolean isRedoable() {
                        return true;
                    }

                    @Override
                    public void execute() throws CommandException {
                        meter.setScale(limitedScale);
                        if(!mapToScale.getScale().equals(limitedScale)) {
                            mapToScale.setScale(limitedScale);
                        }
                    }
                });
                // When the typed scale fell outside the allowed range, the user is told the range
                // after it has been clamped.
                if (!Scale.checkLimit(scale).equals(Limit.WITHIN)) {
                    JavaFXUtil.runLaterInJfxThread(this::showLimitInformation);
                }
            });
        }
        closeTextBox();
    }

    /**
     * Replaces any earlier note with the minimum and maximum scale, both given in the selected
     * unit. The note changes the box's height, so the box is repositioned.
     */
    private void showLimitInformation() {
        scaleBox.getChildren().remove(infoLabel);
        String s = MessageFormat.format(
                Messages.getString("ScaleTextBoxLayer.limitFormat"),
                "\n" + makePixelsPerLengthUnitString(Scale.MIN), makePixelsPerLengthUnitString(Scale.MAX));
        infoLabel.setText(s);
        scaleBox.getChildren().add(infoLabel);
        updatePosition();
    }

    private void showKeyInformation() {
        scaleBox.getChildren().remove(infoLabel);
        // Each key name gets a leading newline so that it sits on its own line inside the
        // localized message.
        String enterText = "\n" + KeyCode.ENTER.getName();
        String escapeText = "\n" + KeyCode.ESCAPE.getName();
        String format = Messages.getString("ScaleTextBoxLayer.helpFormat");
        infoLabel.setText(MessageFormat.format(format, enterText, escapeText));
        scaleBox.getChildren().add(infoLabel);
        updatePosition();
    }


    /**
     * Formats a scale as pixels per selected length unit, using the shared decimal format and the
     * unit's abbreviation.
     */
    private String makePixelsPerLengthUnitString(Scale scale) {
        decimalFormat.format(scale.toPixelsPerLengthUnit(lengthUnitSelection.getLengthUnit()));
        String s1 = decimalFormat.format(scale.toPixelsPerLengthUnit(lengthUnitSelection.getLengthUnit()));
        return MessageFormat.format(
                Messages.getString("ScaleTextBoxLayer.pixelsPerLengthFormat"), s1, lengthUnitSelection.getLengthUnit().getAbbrev());
    }

    private Label createPixelLabel() {
        Label label = new Label();
        // The binding keeps the label in step with the pixel count whenever showTextBox updates
        // it.
        label.textProperty().bind(pixelsInStringProperty.concat(Messages.getString("ScaleTextBoxLayer.lengthFieldPrefix")));
        label.setPrefWidth(PIXEL_LABEL_WIDTH_IN_PIXELS);
        label.setAlignment(Pos.CENTER_RIGHT);
        return label;
    }

    /**
     * If the meter lacks a start or end point, the box is closed instead of shown.
     */
    private void showTextBox() {
        if (scaleMeter.hasStartAndEnd()) {
            this.scaleMeterLengthInPixels = scaleMeter.getLengthInPixels().getPixels();
            // A local copy lets the deferred code use the length from the moment of the call.
            double scaleMeterLengthInPixels = this.scaleMeterLengthInPixels;
            JavaFXUtil.runLaterInJfxThread(() -> {
                pixelsInStringProperty.set(decimalFormat.format(scaleMeterLengthInPixels));
                // Each new showing starts without a leftover help or limit note.
                scaleBox.getChildren().remove(infoLabel);
                scaleBox.setVisible(true);
                updatePosition();
                updateLengthToInputField();
                inputField.requestFocus();
                // The old handler is detached before a new one is attached, so only one handler
                // follows the view.
                if (viewChangedListener != null) {
                    getMapModel().getMapTransformModel().getViewToWorldTransform().removeEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
                }
                viewChangedListener = createViewChangedListener();
                getMapModel().getMapTransformModel().getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
            });
        } else {
            closeTextBox();
        }
    }

    /**
     * Converts the meter's pixel length through the current scale into the selected unit.
     * Selecting all the text lets typing replace it straight away.
     */
    private void updateLengthToInputField() {
        if (scaleMeter.getScale().isDefined()) {
            inputField.setText(decimalFormat.format(getScaleInSelectedLengthUnit(scaleMeterLengthInPixels)));
        } else {
            inputField.setText(DEFAULT_VALUE + ".0");
        }
        inputField.selectAll();
    }

    private void closeTextBox() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            inputField.clear();
            scaleBox.setVisible(false);
            if (viewChangedListener != null) {
                getMapModel().getMapTransformModel().getViewToWorldTransform().removeEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
            }
        });
    }

    /**
     * The scale maps pixels to a Length, which is then read in metres or feet to match the unit
     * setting.
     */
    private double getScaleInSelectedLengthUnit(double pixels) {
        Length length = scaleMeter.getScale().fromPixelsToMeter(pixels);
        return lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS)?
                length.toMetres() : length.toFeet();
    }

    private EventHandler<TransformChangedEvent> createViewChangedListener() {
        return event -> {
            updatePosition();
        };
    }

    /**
     * Maps the meter's start point through the map rotation and then the world-to-view transform.
     * The box is centred on that point horizontally and placed one box-height below it. For
     * example, a view point of (300.4, 200.6) with a 160×30 box gives x = 300 − 80 = 220 and y =
     * 201 + 30 = 231.
     */
    private void updatePosition() {
        if (scaleMeter.hasStartAndEnd()) {
            Point2D beginPoint = new Point2D(scaleMeter.getBegin().getX(), scaleMeter.getBegin().getY());
            Point2D mapPoint = getMapModel().getMapRotate().transform(beginPoint);
            Point2D viewPoint = getMapModel().getMapTransformModel().getWorldToViewTransform().transform(mapPoint);

            // Box width and height are read on the JavaFX thread, where layout sets them.
            JavaFXUtil.runLaterInJfxThread(() -> {
                double x = Math.round(viewPoint.getX()) - lengthBox.getWidth() / 2d;
                double y = Math.round(viewPoint.getY()) + lengthBox.getHeight();
                boolean contains = scaleBox.getChildren().contains(infoLabel);
                // The offset passed on is larger in magnitude while a note is showing, because the
                // box is then taller.
                int infoOffset = -55;
                if (contains) {
                    infoOffset = -100;
                }
                // A line drawn right-to-left whose start is not below its end, such as from
                // (100,50) to (20,80), uses the note-aware offset. A start at or below the end,
                // such as from (10,90) to (50,40), uses −5.
                if (scaleMeter.getBegin().getX() > scaleMeter.getEnd().getX()
                        && scaleMeter.getBegin().getY() <= scaleMeter.getEnd().getY()) {
                    UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty, new Point2D(x, y), Optional.empty(), infoOffset);
                } else if (scaleMeter.getBegin().getY() >= scaleMeter.getEnd().getY()) {
                    UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty, new Point2D(x, y), Optional.empty(), -5);
                } else {
                    UIUtil.alignTextBox(textBoxXProperty, textBoxYProperty, new Point2D(x, y), Optional.empty(), infoOffset);
                }
            });
        }
    }

    /**
     * Visibility is driven by the scale meter, not by the layer's visibility.
     */
    @Override
    public void layerVisibilityChanged() {
        //DO NOTHING
    }

    /**
     * Rotation is read fresh from the map model on each updatePosition call, so no subscription is
     * needed.
     */
    @Override
    public void subscribeToRotate(MapModel map) {
        //Do nothing
    }
}
