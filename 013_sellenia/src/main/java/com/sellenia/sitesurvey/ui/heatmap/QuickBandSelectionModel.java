/*
 * Keeps a three-way band choice in step with the two band flags in the display settings. Changing
 * the property notifies the band filter model, then logs analytics and pushes the bands to the
 * active measurement selection and back into the settings. A settings update recomputes the
 * property and re-pushes the bands to the measurement selection and the filter model. Because
 * setting an equal enum value fires no change event, a write-back to the settings cannot loop
 * forever.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;

import java.util.concurrent.Executor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * A model for selecting between bands
 */
public class QuickBandSelectionModel {
    private final SimpleObjectProperty<BandSelected> bandSelection;
    /**
     * TWO means only 2.4 GHz, FIVE means only 5 GHz, and BOTH means both bands.
     */
    public enum BandSelected {
        TWO,
        FIVE,
        BOTH;
    }

    public QuickBandSelectionModel(MeasurementSelectionModel measurementSelection,
                                    CurrentDisplaySettings currentDisplaySettings,
                                    QuickFrequencyBandFilterModel quickFrequencyBandFilterModel,
                                    Executor fxExecutor,
                                    AnalyticsHandler analyticsHandler) {
        // The initial value comes from the settings, and setting it in the constructor fires no
        // listener, because none is attached yet.
        this.bandSelection = new SimpleObjectProperty<>(getBandSelection(currentDisplaySettings));
        // The filter model's listener is added before the model's own listener, so it is the first
        // to see each change.
        this.bandSelection.addListener(quickFrequencyBandFilterModel.getBandSelectionListener());
        ChangeListener<BandSelected> listener = (observable, oldValue, newValue) -> {
            // The selection-changed and label-changed analytics events bracket the two band
            // updates made on each change.
            analyticsHandler.onSelectionChanged(DefaultHeatmapSystem.taskId);
            measurementSelection.getActiveMeasurementSelectionProxy().selectBands(is24GHzBandSelected(newValue),
                                                                                  is5GHzBandSelected(newValue));
            // This writes the new choice back into the settings. If that triggers the update
            // listener below, recomputing gives the same enum, so no further change event follows.
            currentDisplaySettings.setSelectedBands(is24GHzBandSelected(newValue), is5GHzBandSelected(newValue));
            analyticsHandler.onLabelChanged(DefaultHeatmapSystem.taskId);
        };
        this.bandSelection.addListener(listener);
        // Re-read the band selection once the executor runs
        fxExecutor.execute(() -> this.bandSelection.set(getBandSelection(currentDisplaySettings)));

        // Keep the band selection in sync with display settings changes
        currentDisplaySettings.addUpdateListener(() -> {
            // The property fires listeners only when the value actually changes, but the
            // measurement selection and filter model are updated on every settings update.
            this.bandSelection.set(getBandSelection(currentDisplaySettings));
            measurementSelection.getActiveMeasurementSelectionProxy().selectBands(is24GHzBandSelected(this.bandSelection.get()),
                                                                                  is5GHzBandSelected(this.bandSelection.get()));
            quickFrequencyBandFilterModel.updateEnabledBands(this.bandSelection.get());
        });
    }

    /**
     * Both flags set, or neither set, gives BOTH. For example, 2.4 off and 5 off maps to BOTH, not
     * to an empty selection.
     */
    private BandSelected getBandSelection(CurrentDisplaySettings currentDisplaySettings) {
        if (currentDisplaySettings.isTwoPointFourGhzBandSelected() &&
            !currentDisplaySettings.isFiveGhzBandSelected()) {
            return BandSelected.TWO;
        } else if (!currentDisplaySettings.isTwoPointFourGhzBandSelected() &&
            currentDisplaySettings.isFiveGhzBandSelected()) {
            return BandSelected.FIVE;
        } else {
            return BandSelected.BOTH;
        }
    }

    public ObjectProperty<BandSelected> bandSelectionProperty() {
        return bandSelection;
    }

    public static boolean is24GHzBandSelected(BandSelected bandSelectedValue) {
        // Calls equals on the argument, so a null value throws NullPointerException. TWO and BOTH
        // give true here, and FIVE gives false.
        return (bandSelectedValue.equals(BandSelected.TWO) || (bandSelectedValue.equals(BandSelected.BOTH)));
    }

    public static boolean is5GHzBandSelected(BandSelected bandSelectedValue) {
        // TWO gives false; FIVE and BOTH give true. A null value throws, as above.
        return (bandSelectedValue.equals(BandSelected.FIVE) || (bandSelectedValue.equals(BandSelected.BOTH)));
    }

}
