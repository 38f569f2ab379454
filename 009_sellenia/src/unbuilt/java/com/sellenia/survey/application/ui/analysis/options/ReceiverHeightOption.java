/*
 * Edits the receiver height with a decimal spinner (0 to 100, step 0.1, default 1.0) and a unit
 * label beside it. The spinner value is in whatever unit was last applied from the
 * LengthUnitSetting. When the setting switches between metres and feet, the value is converted so
 * the physical height stays the same, and getReceiverHeightMeters converts back. Spinner changes
 * go through a delayed scheduler, and one of its listeners refreshes the unit label.
 * setLengthUnitSelection must be called before anything reads the active unit, because
 * lengthUnitSelection starts null.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.DelayedEventScheduler;
import com.sellenia.sitesurvey.ui.controls.DoubleSpinner;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.support.LengthUnitSetting;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * UI component for selecting receiver height.
 */
public class ReceiverHeightOption extends VisualizationOption {

    private static final String OPTION_LABEL_TEXT = Messages
            .getString("SiteSurveyAnalysisOptionsView.receiverHeightLabel");

    private static final long REFRESH_EVENT_TIMER_DELAY_MS = 1000L;
    /**
     * Tolerance used by hasDefaultValue when comparing the height in metres with the default.
     */
    private static final double EPSILON = 1E-6;

    private static final double RECEIVER_HEIGHT_SPINNER_WIDTH = 60.0;
    private static final double RECEIVER_HEIGHT_DEFAULT = 1.0;
    private static final double RECEIVER_HEIGHT_MIN = 0.0;
    private static final double RECEIVER_HEIGHT_MAX = 100.0;
    private static final double RECEIVER_HEIGHT_STEP_INCREMENT = 0.1;

    private final DelayedEventScheduler eventScheduler = new DelayedEventScheduler(REFRESH_EVENT_TIMER_DELAY_MS);

    private final DoubleSpinner receiverHeightSpinner;
    private final Label receiverHeightLabel;
    /**
     * The unit the spinner value is currently expressed in. It starts as metres and is changed
     * only by convertLenghtUnitTo, and getReceiverHeightMeters depends on it.
     */
    private LengthUnit currentLenghtUnit = LengthUnit.METERS;
    private LengthUnitSetting lengthUnitSelection;

    public ReceiverHeightOption() {
        HBox hbox = new HBox(5);
        hbox.setAlignment(Pos.CENTER_LEFT);

        receiverHeightSpinner = new DoubleSpinner(RECEIVER_HEIGHT_MIN, RECEIVER_HEIGHT_MAX,
                RECEIVER_HEIGHT_DEFAULT, RECEIVER_HEIGHT_STEP_INCREMENT);

        setupSpinner();
        receiverHeightLabel = new Label();
        JavaFXStyle.styleLabel(receiverHeightLabel);

        // Refreshes the unit label after each scheduled spinner change. That path reads
        // lengthUnitSelection, so setLengthUnitSelection must have been called by then.
        addScheduledUpdateListener(() -> updateLabelTextWithUnit());

        hbox.getChildren().addAll(new Node[]{receiverHeightSpinner, receiverHeightLabel});

        optionWithLabel(hbox, OPTION_LABEL_TEXT);
    }

    private void setupSpinner() {
        receiverHeightSpinner.setPrefWidth(RECEIVER_HEIGHT_SPINNER_WIDTH);
        receiverHeightSpinner.setPadding(Insets.EMPTY);
        receiverHeightSpinner.setIsSpinnertEditable(true);
        receiverHeightSpinner.addValuePushUpdateListener(value -> eventScheduler.fireChangeEvent());
    }

    public void setLengthUnitSelection(LengthUnitSetting lengthUnitSelection) {
        this.lengthUnitSelection = lengthUnitSelection;

        // Converts the spinner value each time the setting's unit changes.
        lengthUnitSelection.addUpdateListener((UpdateListener) () -> {
            convertLenghtUnitTo(lengthUnitSelection.getLengthUnit());
        });

        // Converts at once in case the setting already holds feet, then sets the label directly
        // instead of waiting for a spinner change.
        convertLenghtUnitTo(lengthUnitSelection.getLengthUnit());
        updateLabelTextWithUnit();
    }

    public void setValue(double value) {
        receiverHeightSpinner.setValue(value);
    }

    private void updateLabelTextWithUnit() {
        String unitAbbreviation = getActiveLenghtUnit().getAbbrev();
        // The abbreviation is read now, but the label text is set through the helper that runs it
        // on the JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> receiverHeightLabel.setText(unitAbbreviation));
    }

    public void setDefaultReceiverHeight() {
        setValue(RECEIVER_HEIGHT_DEFAULT);
    }

    public double getValue() {
        return receiverHeightSpinner.getValue();
    }

    public void disableSpinner(boolean disable) {
        receiverHeightSpinner.setDisable(disable);
    }

    public void addScheduledUpdateListener(UpdateListener listener) {
        eventScheduler.addUpdateListener(listener);
    }

    public LengthUnit getActiveLenghtUnit() {
        return lengthUnitSelection.getLengthUnit();
    }

    private void convertLenghtUnitTo(LengthUnit requestedLenghtUnit) {
        // A request for the current unit does nothing, so repeated notifications never convert
        // twice.
        if (currentLenghtUnit.equals(requestedLenghtUnit)) {
            return;
        }
        else if (LengthUnit.METERS.equals(requestedLenghtUnit)) {
            // Converting to metres treats the present value as feet. For example, 10 ft becomes
            // about 3.048 m.
            setValue(LengthUnit.FEET.convertToMeters(getValue()).toMetres());
        }
        else if (LengthUnit.FEET.equals(requestedLenghtUnit)) {
            // getReceiverHeightMeters still uses the old unit here, so this must run before
            // currentLenghtUnit is updated. For example, 1.0 m becomes about 3.28 ft.
            setValue(LengthUnit.FEET.convertFromMeters(Length.metres(getReceiverHeightMeters())));
        }
        // Updated only after conversion, because the branches above read the old unit. A requested
        // unit other than metres or feet is recorded without converting the value.
        currentLenghtUnit = requestedLenghtUnit;
    }

    public double getReceiverHeight() {
        return getValue();
    }

    public double getReceiverHeightMeters() {
        // For example, with the unit set to feet and a value of 3.28, this returns about 1.0 m.
        return currentLenghtUnit.convertToMeters(getValue()).toMetres();
    }

    public boolean hasDefaultValue() {
        // The comparison is in metres, so 1.0 m shown as about 3.28 ft still counts as the
        // default. A value of 1.0 in feet, which is 0.3048 m, does not.
        return Math.abs(getReceiverHeightMeters() - RECEIVER_HEIGHT_DEFAULT) < EPSILON;
    }

}
