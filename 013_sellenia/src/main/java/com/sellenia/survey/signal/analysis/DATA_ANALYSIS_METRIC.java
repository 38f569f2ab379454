package com.sellenia.survey.signal.analysis;

/**
 * The slot value figure the correlation analyzer compares (read by EsxSurveyDataCorrelationAnalyzerImp.getUncheckedValue).
 * Signal figures share the analyzer's signal range (-100 to 0 dBm) and get the correlation guide lines; weights and
 * the not-available probability are fractions.
 */
public enum DATA_ANALYSIS_METRIC {
    NORMAL_DISTRIBUTION_AVERAGE(true),
    HISTOGRAM_AVERAGE(true),
    HISTOGRAM_MAX(true),
    HISTOGRAM_MIN(true),
    HISTOGRAM_MEDIAN(true),
    SLOT_TOTAL_WEIGHT(false),
    SLOT_VALUE_WEIGHT(false),
    STD_DEV(false),
    NA_PROBABILITY(false);

    private final boolean signalValue;

    DATA_ANALYSIS_METRIC(boolean signalValue) {
        this.signalValue = signalValue;
    }

    public double getLowerBound() {
        return signalValue ? -100 : 0;
    }

    public double getUpperBound() {
        return signalValue ? 0 : 1;
    }

    public boolean isShowCorrelationFunction() {
        return signalValue;
    }
}
