/*
 * Builds a noise floor row with two integer spinners, one for 2.4 GHz and one for 5 GHz. Each
 * spinner is limited to -100..-50 in steps of 1 and starts at its band default from
 * NoiseFloorDBmType. Each value change on a spinner reaches two channels: UpdateSupport listeners
 * right away, and listeners on a DelayedEventScheduler built with a 1000 ms delay. A caller can
 * therefore pick immediate or scheduled notice. Per-band setters, getters, disable switches and
 * push listeners act only on the matching spinner, while setNoiseFloorValue writes one value to
 * both.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.DelayedEventScheduler;
import com.sellenia.sitesurvey.ui.spinner.IntegerSpinner;
import com.sellenia.visualization.options.NoiseFloorDBmType;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;

public class NoiseFloorOption extends VisualizationOption {

    private static final double NOISE_SPINNER_WIDTH = 60;
    /**
     * Band defaults are read from NoiseFloorDBmType once, when the class loads, and serve as both
     * the starting values and the targets of the setDefault methods.
     */
    private static final int NOISE_FLOOR_TWOPOINTFOUR_DEFAULT = NoiseFloorDBmType.DEFAULT_NOISE_FLOOR_2_4GHZ.get();
    private static final int NOISE_FLOOR_FIVE_DEFAULT = NoiseFloorDBmType.DEFAULT_NOISE_FLOOR_5GHZ.get();
    /**
     * Min, max and step are passed unchanged to every IntegerSpinner, so both bands share the
     * range -100 to -50.
     */
    private static final int NOISE_FLOOR_MIN = -100;
    private static final int NOISE_FLOOR_MAX = -50;
    private static final int NOISE_FLOOR_STEP_INCREMENT = 1;
    /**
     * Delay the scheduler is built with; only listeners added through addScheduledUpdateListener
     * depend on it.
     */
    private static final long REFRESH_EVENT_TIMER_DELAY_MS = 1000L;

    /**
     * One scheduler and one UpdateSupport serve both spinners, so a listener added once hears
     * changes on either band.
     */
    private final DelayedEventScheduler eventScheduler =
            new DelayedEventScheduler(REFRESH_EVENT_TIMER_DELAY_MS);
    private final UpdateSupport updateSupport = new UpdateSupport();

    /**
     * Assigned in the constructor through createSpinner, whose lambdas use eventScheduler and
     * updateSupport; field initializers run before the constructor body, so both exist by then.
     */
    private final IntegerSpinner twoPointFourSpinner;
    private final IntegerSpinner fiveSpinner;

    public NoiseFloorOption() {
        // The outer row holds the option label and then the spinner box, 20 px apart, at a
        // preferred size of 430 by 23.
        final HBox box = new HBox(20);
        box.setAlignment(Pos.CENTER_LEFT);
        box.setPrefSize(430, 23);
        final Label text = createOptionLabel(Messages.getString("SiteSurveyAnalysisOptionsView.noiseFloorLabel"));
        box.getChildren().add(text);
        // Both spinners must exist before createSpinnerBox, which adds these fields as children.
        twoPointFourSpinner = createSpinner(NOISE_FLOOR_TWOPOINTFOUR_DEFAULT);
        fiveSpinner = createSpinner(NOISE_FLOOR_FIVE_DEFAULT);
        final HBox spinnerBox = createSpinnerBox();
        box.getChildren().add(spinnerBox);
        // The row already contains its own label, so it is placed through optionWithoutLabel.
        optionWithoutLabel(box);
    }

    private HBox createSpinnerBox() {
        // Child order is "2.4GHz:", its spinner, a 10 px spacer Region, "5GHz:" and its spinner,
        // with 5 px between nodes.
        final HBox box = new HBox(5);
        box.setAlignment(Pos.CENTER_LEFT);
        box.setPrefHeight(23);
        box.getChildren().addAll(new Label("2.4GHz:"), twoPointFourSpinner);
        final Region region = new Region();
        region.setPrefWidth(10);
        box.getChildren().add(region);
        box.getChildren().addAll(new Label("5GHz:"), fiveSpinner);
        return box;
    }

    private IntegerSpinner createSpinner(int value) {
        final IntegerSpinner spinner =
                new IntegerSpinner(NOISE_FLOOR_MIN, NOISE_FLOOR_MAX, value, NOISE_FLOOR_STEP_INCREMENT);
        spinner.setPrefWidth(NOISE_SPINNER_WIDTH);
        spinner.setPadding(Insets.EMPTY);
        spinner.setIsSpinnertEditable(true);
        // Every value change on either spinner goes to the shared scheduler, for listeners added
        // through addScheduledUpdateListener, and at once to those added through addUpdateListener.
        spinner.addValuePushUpdateListener((i) -> eventScheduler.fireChangeEvent());
        spinner.addValuePushUpdateListener((i) -> updateSupport.stateUpdated());
        return spinner;
    }

    /**
     * Sets both bands to the same value; for example, setNoiseFloorValue(-90) leaves both
     * getTwoPointFourGhzValue() and getFiveGhzValue() at -90.
     */
    public void setNoiseFloorValue(int value) {
        this.twoPointFourSpinner.setValue(value);
        this.fiveSpinner.setValue(value);
    }

    /**
     * Restores the 2.4 GHz spinner to the value it started with.
     */
    public void setDefaultTwoPointFourGhz() {
        setTwoPointFourGhzValue(NOISE_FLOOR_TWOPOINTFOUR_DEFAULT);
    }

    public void setTwoPointFourGhzValue(int value) {
        this.twoPointFourSpinner.setValue(value);
    }

    public int getTwoPointFourGhzValue() {
        return this.twoPointFourSpinner.getValue();
    }

    /**
     * Restores the 5 GHz spinner to the value it started with.
     */
    public void setDefaultFiveGhz() {
        setFiveGhzValue(NOISE_FLOOR_FIVE_DEFAULT);
    }

    public void setFiveGhzValue(int value) {
        this.fiveSpinner.setValue(value);
    }

    public int getFiveGhzValue() {
        return this.fiveSpinner.getValue();
    }

    /**
     * Affects only the 2.4 GHz spinner; its value stays readable through getTwoPointFourGhzValue.
     */
    public void disableTwoPointFourSpinner(boolean disable) {
        this.twoPointFourSpinner.setDisable(disable);
    }

    public void disableFiveSpinner(boolean disable) {
        this.fiveSpinner.setDisable(disable);
    }

    /**
     * The listener is added to the 2.4 GHz spinner next to the two added in createSpinner, so it
     * hears only that band and receives an Integer.
     */
    public void addTwoPointFourGhzPushUpdateListener(PushUpdateListener<Integer> updateListener) {
        this.twoPointFourSpinner.addValuePushUpdateListener(updateListener);
    }

    public void addFiveGhzPushUpdateListener(PushUpdateListener<Integer> updateListener) {
        this.fiveSpinner.addValuePushUpdateListener(updateListener);
    }

    /**
     * Listeners here are called through UpdateSupport on each change of either spinner, with no
     * delay and no value passed.
     */
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    /**
     * Listeners here go to the scheduler that createSpinner signals on each change, so their
     * timing follows the scheduler built with the 1000 ms delay.
     */
    public void addScheduledUpdateListener(UpdateListener listener) {
        eventScheduler.addUpdateListener(listener);
    }
}
