/*
 * Accumulates scan statistics in a tree of collectors: each adding method updates its own counters
 * and histograms, then repeats the call on the parent. A parent therefore holds the sum of
 * everything added to it and its descendants. Roots come from the package-private constructor,
 * children only from createChild, and the getters return the live histograms and calculators.
 */
package com.sellenia.sitesurvey.ui.analysis.models;

import com.sellenia.math.IntegerHistogram;
import com.sellenia.math.series.VarianceMinMaxCalculator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.util.Counter;

import java.util.Map;

class StatisticsCollector implements ScanningAnalysisProvider.ScanningStatistics {

    private final VarianceMinMaxCalculator rangeStats = new VarianceMinMaxCalculator();
    private final IntegerHistogram relativeRssiHist = new IntegerHistogram();
    private final IntegerHistogram rangeHistogram = new IntegerHistogram();
    private final IntegerHistogram numberOfMeasurementsFromOneRadioInScanHist = new IntegerHistogram();
    private final IntegerHistogram numberOfMeasurementsFromOneApmInScanHist = new IntegerHistogram();
    private final IntegerHistogram scanMeasurementsTimeDeltaMsHist = new IntegerHistogram();
    private final IntegerHistogram numberOfChannelsInScanHist = new IntegerHistogram();
    /**
     * Null for a root, which ends the upward chain of each adding method.
     */
    private final StatisticsCollector parent;
    private final Counter numberOfSurveys = new Counter();
    private final Counter numberOfTracks = new Counter();
    private final Counter numberOfScans = new Counter();
    private final Counter numberOfmeasurements = new Counter();

    StatisticsCollector() {
        parent = null;
    }

    private StatisticsCollector(StatisticsCollector parent) {
        this.parent = parent;
    }

    /**
     * The child starts empty and only forwards additions made to it after creation.
     */
    public StatisticsCollector createChild() {
        return new StatisticsCollector(this);
    }

    /**
     * Only doAddRelative fills relativeRssiHist, so this is true once some radio summary was added
     * here or in a descendant; scan counts alone do not count as data.
     */
    public boolean hasData() {
        return !relativeRssiHist.isEmpty();
    }

    /**
     * Centres the radio's dBm histogram on its own average and rounds each offset to a whole bin:
     * readings of -60 and -64 with an average of -62 land in bins 2 and -2. The calculator
     * contributes only its range.
     */
    public void addScanStatsForRadio(VarianceMinMaxCalculator rangeStats, IntegerHistogram integerHistogram) {
        double average = integerHistogram.getAverage();
        IntegerHistogram relativeRssiHist = new IntegerHistogram();
        integerHistogram.forEach((value, number) -> {
            relativeRssiHist.add((int) Math.round(value - average), number);
        });
        doAddRelative(rangeStats.getRange(), relativeRssiHist);
    }

    public void addSurvey() {
        numberOfSurveys.update(1);
        if (parent != null) {
            parent.addSurvey();
        }
    }

    public void addTrack() {
        numberOfTracks.update(1);
        if (parent != null) {
            parent.addTrack();
        }
    }

    /**
     * Each counter in the two maps adds one entry to its histogram at the counter's value: a scan
     * that saw one radio three times and another once adds one count to bin 3 and one to bin 1.
     */
    public void addScanStats(int numberOfMeasurementsInScanHist, int scanlength,
            Map<AccessPointMeasurement, Counter> numberOfMeasurementsFromOneApmInScanHist, Map<Radio, Counter> numberOfMeasurementsFromOneRadioInScanHist,
            int numberOfChannels) {
        numberOfChannelsInScanHist.add(numberOfChannels, 1.0);
        scanMeasurementsTimeDeltaMsHist.add(scanlength, 1.0);
        numberOfmeasurements.update(numberOfMeasurementsInScanHist);
        numberOfMeasurementsFromOneRadioInScanHist.values()
                .forEach(value -> this.numberOfMeasurementsFromOneRadioInScanHist.add(value.getValue(), 1.0));

        numberOfMeasurementsFromOneApmInScanHist.values().forEach(value -> this.numberOfMeasurementsFromOneApmInScanHist.add(value.getValue(), 1.0));

        numberOfScans.update(1);
        if (parent != null) {
            parent.addScanStats(numberOfMeasurementsInScanHist, scanlength, numberOfMeasurementsFromOneApmInScanHist, numberOfMeasurementsFromOneRadioInScanHist,
                    numberOfChannels);
        }
    }

    /**
     * The same centred histogram is added at every level up the chain, and the range is both
     * tracked in rangeStats and binned after rounding.
     */
    private void doAddRelative(double range, IntegerHistogram relativeRssiHist) {
        rangeStats.update(range);
        rangeHistogram.add((int) Math.round(range), 1.0);
        this.relativeRssiHist.add(relativeRssiHist);
        if (parent != null) {
            parent.doAddRelative(range, relativeRssiHist);
        }
    }

    @Override
    public IntegerHistogram getRelativeRssiHistogram() {
        return relativeRssiHist;
    }
    
    @Override
    public IntegerHistogram getNumberOfChannelsInScanHist() {
        return numberOfChannelsInScanHist;
    }

    @Override
    public VarianceMinMaxCalculator getRangeStats() {
        return rangeStats;
    }

    @Override
    public IntegerHistogram getRangeHistogram() {
        return rangeHistogram;
    }

    @Override
    public int getNumberOfSurveys() {
        return numberOfSurveys.getValue();
    }
    
    @Override
    public int getNumberOfTracks() {
        return numberOfTracks.getValue();
    }

    @Override
    public IntegerHistogram getNumberOfMeasurementsFromOneRadioInScanHistogram() {
        return numberOfMeasurementsFromOneRadioInScanHist;
    }

    @Override
    public IntegerHistogram getNumberOfMeasurementsFromOneApmInScanHistogram() {
        return numberOfMeasurementsFromOneApmInScanHist;
    }
    
    @Override
    public int getTotalNumberOfScans() {
        return numberOfScans.getValue();
    }
    
    @Override
    public int getTotalNumberOfMeasurements() {
        return numberOfmeasurements.getValue();
    }

    @Override
    public IntegerHistogram getScanMeasurementsTimeDeltaMs() {
        return scanMeasurementsTimeDeltaMsHist;
    }

}
