/*
 * Read-only view over scan statistics grouped as a whole, per model, per survey, per track, per
 * scanning unit and per unit type. Callers first obtain handles from the listing methods, then
 * pass them back to getStatisticsFor or to the listing methods for narrower groups.
 */
package com.sellenia.sitesurvey.ui.analysis.models;

import com.sellenia.math.IntegerHistogram;
import com.sellenia.math.series.VarianceMinMaxCalculator;

import java.util.List;

public interface ScanningAnalysisProvider {

    StatisticHandle getAll();

    List<StatisticHandle> getModelNames();

    List<StatisticHandle> getSurveys(StatisticHandle model);

    List<StatisticHandle> getTracks(StatisticHandle model, StatisticHandle survey);

    List<StatisticHandle> getScanningUnits(StatisticHandle model);

    List<StatisticHandle> getScanningUnitTypes(StatisticHandle model);

    /**
     * Lists unit types across all models rather than within one.
     */
    List<StatisticHandle> getScanningUnitTypes();

    ScanningStatistics getStatisticsFor(StatisticHandle handle);

    /**
     * Handles are opaque keys; toString is declared here so each implementation supplies its own
     * text.
     */
    public interface StatisticHandle {

        @Override
        public String toString();

    }

    public interface ScanningStatistics {
        IntegerHistogram getRelativeRssiHistogram();

        IntegerHistogram getRangeHistogram();

        VarianceMinMaxCalculator getRangeStats();

        int getNumberOfSurveys();

        int getNumberOfTracks();

        IntegerHistogram getScanMeasurementsTimeDeltaMs();

        int getTotalNumberOfScans();

        int getTotalNumberOfMeasurements();

        IntegerHistogram getNumberOfMeasurementsFromOneRadioInScanHistogram();

        IntegerHistogram getNumberOfMeasurementsFromOneApmInScanHistogram();

        IntegerHistogram getNumberOfChannelsInScanHist();

    }
}
