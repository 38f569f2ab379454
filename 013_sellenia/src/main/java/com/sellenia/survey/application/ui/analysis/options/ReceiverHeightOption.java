/*
 * Provides a spinner for the receiver height with a unit abbreviation beside it, keeping the
 * number in whichever length unit the attached LengthUnitSetting selects. Spinner pushes go to
 * eventScheduler, which notifies the listeners registered through addScheduledUpdateListener; one
 * of these refreshes the unit label. setLengthUnitSelection must be called before anything reads
 * the active unit, because getActiveLenghtUnit and the label refresh read it from that setting. On
 * a unit change, convertLenghtUnitTo rewrites the spinner number so the physical height stays the
 * same, and getReceiverHeightMeters converts back using the unit last applied.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.DelayedEventScheduler;
import com.sellenia.sitesurvey.ui.spinner.DoubleSpinner;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class ReceiverHeightOption extends VisualizationOption {

    /**
     * Delay handed to eventScheduler, which sits between spinner changes and the scheduled
     * listeners.
     */
    private static final long REFRESH_EVENT_TIMER_DELAY_MS = 1000;
    /**
     * Tolerance in metres for hasDefaultValue: 1.0000005 m counts as the default, 1.00001 m does
     * not.
     */
    private static final double EPSILON = 0.000001;
    private static final double RECEIVER_HEIGHT_SPINNER_WIDTH = 80;

    /**
     * The default, bounds and step apply to the spinner number as shown, in whichever unit is
     * active.
     */
    private static final double RECEIVER_HEIGHT_DEFAULT = 1.0;
    private static final double RECEIVER_HEIGHT_MIN = 0.0;
    private static final double RECEIVER_HEIGHT_MAX = 100.0;
    private static final double RECEIVER_HEIGHT_STEP_INCREMENT = 0.1;

    private final DelayedEventScheduler eventScheduler = new DelayedEventScheduler(REFRESH_EVENT_TIMER_DELAY_MS);

    private final DoubleSpinner receiverHeightSpinner;
    private final Label receiverHeightLabel;

    /**
     * Unit the spinner number is currently expressed in. It starts as metres to match the metre
     * default and is changed only by convertLenghtUnitTo.
     */
    private LengthUnit currentLenghtUnit = LengthUnit.METERS;

    private LengthUnitSetting lengthUnitSelection;

    public ReceiverHeightOption() {
        HBox box = new HBox(5);
        box.setAlignment(Pos.CENTER_LEFT);

        this.receiverHeightSpinner = new DoubleSpinner(RECEIVER_HEIGHT_MIN, RECEIVER_HEIGHT_MAX, RECEIVER_HEIGHT_DEFAULT, RECEIVER_HEIGHT_STEP_INCREMENT);
        setupSpinner();

        receiverHeightLabel = new Label();
        // The label text depends on the unit, so it is re-read on each scheduled change as well as
        // when the unit setting is attached.
        addScheduledUpdateListener(() -> updateLabelTextWithUnit());

        box.getChildren().addAll(receiverHeightSpinner, receiverHeightLabel);
        optionWithLabel(box, Messages.getString("SiteSurveyAnalysisOptionsView.receiverHeightLabel"));
    }

    private void setupSpinner() {
        receiverHeightSpinner.setPrefWidth(RECEIVER_HEIGHT_SPINNER_WIDTH);
        receiverHeightSpinner.setPadding(Insets.EMPTY);
        receiverHeightSpinner.setIsSpinnertEditable(true);
        receiverHeightSpinner.addValuePushUpdateListener(value -> {
            eventScheduler.fireChangeEvent();
        });
    }

    public void setLengthUnitSelection(LengthUnitSetting lengthUnitSelection) {
        this.lengthUnitSelection = lengthUnitSelection;
        // Converts once now and again on each later change of the setting, so the spinner number
        // follows the chosen unit.
        lengthUnitSelection.addUpdateListener(() -> convertLenghtUnitTo(lengthUnitSelection.getLengthUnit()));
        convertLenghtUnitTo(lengthUnitSelection.getLengthUnit());
        updateLabelTextWithUnit();
    }

    public void setValue(double value) {
        receiverHeightSpinner.setValue(value);
    }

    private void updateLabelTextWithUnit() {
        String abbrev = getActiveLenghtUnit().getAbbrev();
        // The abbreviation is read on the calling thread and applied on the JavaFX thread, so the
        // label is only touched there, whichever thread fires the update.
        JavaFXUtil.runLaterInJfxThread(() -> receiverHeightLabel.setText(abbrev));
    }

    public void setDefaultReceiverHeight() {
        setValue(RECEIVER_HEIGHT_DEFAULT);
    }

    public double getValue() {
        return (double) receiverHeightSpinner.getValue();
    }

    public void disableSpinner(boolean disabled) {
        receiverHeightSpinner.setDisable(disabled);
    }

    public void addScheduledUpdateListener(UpdateListener listener) {
        eventScheduler.addUpdateListener(listener);
    }

    public LengthUnit getActiveLenghtUnit() {
        return lengthUnitSelection.getLengthUnit();
    }

    private void convertLenghtUnitTo(LengthUnit currentLenghtUnit) {
        // Does nothing when the unit is unchanged, so repeated setting updates do not convert the
        // value twice.
        if (this.currentLenghtUnit.equals(currentLenghtUnit)) {
            return;
        }

        if (LengthUnit.METERS.equals(currentLenghtUnit)) {
            // The target is metres, so the current number is read as feet and turned into metres.
            setValue(LengthUnit.FEET.convertToMeters(getValue()).toMetres());
        } else if (LengthUnit.FEET.equals(currentLenghtUnit)) {
            // The target is feet. getReceiverHeightMeters still uses the old unit here, because
            // currentLenghtUnit is updated only afterwards, so the number becomes metres first and
            // then feet.
            setValue(LengthUnit.FEET.convertFromMeters(Length.metres(getReceiverHeightMeters())));
        }

        // For any other target unit, the unit is recorded without changing the number.
        this.currentLenghtUnit = currentLenghtUnit;
    }

    /**
     * Return the "receiverHeight" value in the active length unit type.
     */
    public double getReceiverHeight() {
        return getValue();
    }

    public double getReceiverHeightMeters() {
        // Interprets the spinner number in currentLenghtUnit, the unit the last conversion left it
        // in.
        return currentLenghtUnit.convertToMeters(getValue()).toMetres();
    }

    public boolean hasDefaultValue() {
        // The comparison is made in metres, so it does not depend on the unit; in feet mode only
        // the feet equivalent of 1 m matches.
        return (Math.abs(getReceiverHeightMeters() - RECEIVER_HEIGHT_DEFAULT) < EPSILON);
    }
}
