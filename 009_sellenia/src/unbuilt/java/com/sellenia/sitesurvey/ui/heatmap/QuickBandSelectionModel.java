/*
 * Keeps the quick band choice (2.4, 5 or 6 GHz, or all) in a JavaFX property, and keeps it in step
 * with the display settings and the active measurement selection. Both of those sources hold
 * per-band on/off state. Exactly one band on maps to that band, and any other count maps to ALL. A
 * change of the property is pushed to both sources as a map and reported through the reporting
 * hooks, while updates from either source are folded back through select.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.ReportingHooks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

public class QuickBandSelectionModel {
    private final SimpleObjectProperty<BandSelected> bandSelection;

    public QuickBandSelectionModel(
            MeasurementSelectionModel measurementSelectionModel,
            CurrentDisplaySettings currentDisplaySettings,
            QuickFrequencyBandFilterModel quickFrequencyBandFilterModel,
            Executor backgroundExecutor,
            ReportingHooks reportingHooks) {

        // Seeded from the display settings, so settings with both 2.4 and 5 GHz on start the model
        // at ALL.
        bandSelection = 
                new SimpleObjectProperty<BandSelected>(
                        getBandSelection(currentDisplaySettings));

        bandSelection.addListener(
                quickFrequencyBandFilterModel.getBandSelectionListener());

        // Runs on every change of the choice. It turns the new value into a per-band map, hands
        // the map to the active measurement selection and the display settings, then logs the
        // choice under the tool-usage task name. For FIVE the map is TWO false, FIVE true, SIX
        // false; for ALL every entry is true.
        ChangeListener<BandSelected> measSelectListener = (e, o, n) -> {
            BandSelected bandSelected = n;

            reportingHooks.onWarning(DefaultHeatmapSystem.taskId);

            Map<FrequencyBand, Boolean> map = FrequencyBand.KNOWN_VALUES.stream()
                    .collect(
                            Collectors.toMap(
                                    band -> band, 
                                    band -> isBandSelected(BandSelected.from(band), bandSelected)));

            measurementSelectionModel.getActiveMeasurementSelectionProxy().
            setSelectedBandMap(map);

            currentDisplaySettings.setSelectedBands(getBandSelectedMap(bandSelected));

            reportingHooks.onInfo(DefaultHeatmapSystem.taskId);

            String taskName = AnalyticsToolUsage.BAND_SELECTION.getTypeAsString();

            reportingHooks.onWarning(taskName);

            reportingHooks.onPair(taskName,
                    bandSelection.get().toString());

            reportingHooks.onInfo(taskName);
        };
        bandSelection.addListener(measSelectListener);

        // Re-reads the settings when the executor runs the task, so a settings change made after
        // construction still reaches the property.
        backgroundExecutor.execute(() -> select(getBandSelection(currentDisplaySettings)));

        // The measurement selection gets a map built from the resulting property value, not from
        // the settings' own bands. Settings with 2.4 and 5 GHz on give ALL, so every band is sent
        // as true.
        currentDisplaySettings.addUpdateListener(() -> {
            select(getBandSelection(currentDisplaySettings));

            Map<FrequencyBand, Boolean> map = FrequencyBand.KNOWN_VALUES.stream()
                    .collect(
                            Collectors.toMap(
                                    band -> band, 
                                    band -> isBandSelected(BandSelected.from(band), bandSelection.get())));

            measurementSelectionModel.getActiveMeasurementSelectionProxy().setSelectedBandMap(map);

        });

        // The measurement selection's map is copied into the display settings first, then folded
        // into a single choice.
        measurementSelectionModel.getActiveMeasurementSelectionProxy().addUpdateListener(() -> {
            Map<FrequencyBand, Boolean> map = measurementSelectionModel.getActiveMeasurementSelectionProxy().getSelectedBandMap();
            currentDisplaySettings.setSelectedBands(map);
            select(getBandSelection(map));
        });

    }

    /**
     * Sets the property only on a real change. The synchronising listener writes back into the
     * settings and measurement selection whose listeners call this again, so this check stops an
     * unchanged value from firing the property listeners a second time.
     */
    private void select(BandSelected bandSelected) {
        if (!bandSelected.equals(bandSelection.get())) {
            bandSelection.set(bandSelected);
        }
    }

    private BandSelected getBandSelection(CurrentDisplaySettings currentDisplaySettings) {
        Set<FrequencyBand> set = new HashSet<>();

        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            if (currentDisplaySettings.isBandSelected(band)) {
                set.add(band);
            }
        }

        if (set.size() == 1) {
            return BandSelected.from(set.iterator().next());
        } else {
            return BandSelected.ALL;
        }
    }

    /**
     * Same one-band rule as the settings variant, read from a map. The map needs an entry for
     * every known band, since each value is unboxed.
     */
    private BandSelected getBandSelection(Map<FrequencyBand, Boolean> selectedBandsMap) {
        Set<FrequencyBand> set = new HashSet<>();

        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            if (selectedBandsMap.get(band)) {
                set.add(band);
            }
        }

        if (set.size() == 1) {
            return BandSelected.from(set.iterator().next());
        } else {
            return BandSelected.ALL;
        }
    }

    public ObjectProperty<BandSelected> bandSelectionProperty() {
        return bandSelection;
    }

    private Map<FrequencyBand, Boolean> getBandSelectedMap(BandSelected bandSelected) {
        return FrequencyBand.KNOWN_VALUES.stream()
                .collect(
                        Collectors.toMap(
                                band -> band, 
                                band -> isBandSelected(BandSelected.from(band), bandSelected)));
    }

    public boolean isAllBandsSelected() {
        return BandSelected.ALL.equals(bandSelection.get());
    }

    /**
     * True when the queried band is the chosen one or the choice is ALL. (TWO, ALL) gives true;
     * (TWO, FIVE) gives false.
     */
    public static boolean isBandSelected(
            BandSelected bandBeingQueried,
            BandSelected bandSelected) {
        if (bandSelected.equals(bandBeingQueried) ||
                bandSelected.equals(BandSelected.ALL)) {
            return true;
        } else {
            return false;
        }
    }

    public enum BandSelected {
        TWO (FrequencyBand.TWO), 
        FIVE(FrequencyBand.FIVE), 
        SIX (FrequencyBand.SIX), 
        ALL (FrequencyBand.UNKNOWN);

        private final FrequencyBand frequencyBand;

        public static Set<BandSelected> SET_WITH_ALL = new HashSet<>(Arrays.asList(BandSelected.values()));

        public static Set<BandSelected> SET_WITHOUT_ALL = new HashSet<>(Arrays.asList(BandSelected.values())).stream()
                .filter(e -> !e.equals(BandSelected.ALL))
                .collect(Collectors.toSet());

        BandSelected(FrequencyBand frequencyBand) {
            this.frequencyBand = frequencyBand;
        }

        /**
         * Returns the first constant whose band equals the argument. Any band without its own
         * constant, UNKNOWN included, maps to ALL.
         */
        public static BandSelected from(FrequencyBand band) {
            for (BandSelected b : BandSelected.values()) {
                if (b.frequencyBand.equals(band)) {
                    return b;
                }
            }

            return BandSelected.ALL;
        }

        boolean isAll() {
            return ALL.equals(this);
        }

        public FrequencyBand getFrequencyBand() {
            return frequencyBand;
        }
    }
}
