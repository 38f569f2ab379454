/*
 * Keeps one integer noise-floor spinner for each known frequency band. Each spinner starts at that
 * band's default from NoiseFloorDBmType and is limited to -100 through -50 in steps of 1. Every
 * value change notifies two groups of listeners: updateSupport listeners directly, and scheduled
 * listeners through a scheduler built with a 1000 ms delay. Callers read, set, disable and listen
 * to spinners by band through the map. The visible box holds only the 2.4, 5 and 6 GHz spinners.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.DelayedEventScheduler;
import com.sellenia.sitesurvey.ui.controls.IntegerSpinner;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.visualization.options.NoiseFloorDBmType;
import com.sellenia.visualization.options.VisualizationVariableIntegerType.IntegerTypeValue;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * UI component for noise floor input selection.
 */
public class NoiseFloorOption extends VisualizationOption {

    private static final String OPTION_LABLE_TEXT = Messages.getString("SiteSurveyAnalysisOptionsView.noiseFloorLabel");
    
    private static final double NOISE_SPINNER_WIDTH = 60.0;

    private static final int NOISE_FLOOR_MIN = -100;
    private static final int NOISE_FLOOR_MAX = -50;
    private static final int NOISE_FLOOR_STEP_INCREMENT = 1;
    private static final long REFRESH_EVENT_TIMER_DELAY_MS = 1000L;

    /**
     * Shared by all spinners: any band's change calls fireChangeEvent here, and the listeners
     * registered through addScheduledUpdateListener hear about it through this scheduler.
     */
    private final DelayedEventScheduler eventScheduler = new DelayedEventScheduler(REFRESH_EVENT_TIMER_DELAY_MS);

    private final UpdateSupport updateSupport = new UpdateSupport();

    /**
     * Filled in the constructor with one entry per FrequencyBand.KNOWN_VALUES element. For a band
     * with no entry, get returns null, and the per-band methods that dereference it throw
     * NullPointerException.
     */
    private Map<FrequencyBand, IntegerSpinner> frequencyBandSpinnerMap = new HashMap<>();

    public NoiseFloorOption() {
        // The map must be complete before createSpinnerBox runs, because that method looks up the
        // spinners by band.
        FrequencyBand.KNOWN_VALUES.forEach(band -> {
            IntegerTypeValue value = NoiseFloorDBmType.DEFAULT_NOISE_FLOOR_MAP.get(band);
            frequencyBandSpinnerMap.put(band, createSpinner(value.get()));
        });

        optionWithLabel(createSpinnerBox(), OPTION_LABLE_TEXT);
    }

    private HBox createSpinnerBox() {
        HBox spinnerBox = new HBox(10);
        spinnerBox.setAlignment(Pos.CENTER_LEFT);
        // Only these three bands are placed on screen, with literal labels rather than localized
        // ones. A spinner in the map for any other known band is kept but not shown.
        spinnerBox.getChildren().add(createSpinnerForBand("2.4GHz", FrequencyBand.TWO));
        spinnerBox.getChildren().add(createSpinnerForBand("5GHz:",  FrequencyBand.FIVE));
        spinnerBox.getChildren().add(createSpinnerForBand("6GHz:",  FrequencyBand.SIX));
        return spinnerBox;
    }

    private HBox createSpinnerForBand(String labelText, FrequencyBand band) {
        HBox spinnerPanel = new HBox(2);
        spinnerPanel.setAlignment(Pos.CENTER_LEFT);

        Label freqLabel = new Label(labelText);
        JavaFXStyle.styleLabel(freqLabel);
        spinnerPanel.getChildren().addAll(new Node[]{freqLabel, frequencyBandSpinnerMap.get(band)});
        return spinnerPanel;
    }


    private IntegerSpinner createSpinner(int initialValue) {
        IntegerSpinner noiseSpinner = new IntegerSpinner(
                NOISE_FLOOR_MIN, NOISE_FLOOR_MAX, initialValue,
                NOISE_FLOOR_STEP_INCREMENT);

        noiseSpinner.setPrefWidth(NOISE_SPINNER_WIDTH);
        noiseSpinner.setPadding(Insets.EMPTY);
        noiseSpinner.setIsSpinnertEditable(true);
        // Two separate listeners are attached: one triggers the delayed scheduler and the other
        // notifies updateSupport listeners straight away.
        noiseSpinner.addValuePushUpdateListener(value -> eventScheduler.fireChangeEvent());
        noiseSpinner.addValuePushUpdateListener(value -> updateSupport.stateUpdated());
        return noiseSpinner;
    }

    public void setNoiseFloorValue(int noiseFloor) {
        // Sets the same value on every band's spinner, including any that are not shown.
        frequencyBandSpinnerMap.values().forEach(spinner -> spinner.setValue(noiseFloor));
    }

    public void setDefault(FrequencyBand frequencyBand) {
        setValue(frequencyBand,
                NoiseFloorDBmType.DEFAULT_NOISE_FLOOR_MAP.get(frequencyBand).get());
    }

    public void setValue(FrequencyBand frequencyBand, int value) {
        // Bands that are not known are ignored silently here, unlike getValue, which does no
        // check.
        if (frequencyBand.isKnown()) {
            frequencyBandSpinnerMap.get(frequencyBand).setValue(value);
        }
    }

    public int getValue(FrequencyBand frequencyBand) {
        // For a band with no map entry, the map returns null and this call throws
        // NullPointerException.
        return frequencyBandSpinnerMap.get(frequencyBand).getValue();
    }

    public void disableSpinner(FrequencyBand frequencyBand, boolean disable) {
        frequencyBandSpinnerMap.get(frequencyBand).setDisable(disable);
    }

    public void addPushUpdateListener(FrequencyBand frequencyBand, PushUpdateListener<Integer> listener) {
        frequencyBandSpinnerMap.get(frequencyBand).addValuePushUpdateListener(listener);
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void addScheduledUpdateListener(UpdateListener listener) {
        eventScheduler.addUpdateListener(listener);
    }
}
