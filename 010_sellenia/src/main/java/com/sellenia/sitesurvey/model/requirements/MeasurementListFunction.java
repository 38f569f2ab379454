package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;

import java.util.Iterator;

/**
 * A quantity read from each analysed sample, together with its parameters and the fail reason
 * reported on a miss.
 */
public interface MeasurementListFunction<T> {
    public void setUpBuilder(CriterionBuilder builder);
    public String parameterPrefix();
    public String parameterDescription();
    public FailReason getFailReason();
    public String getType();
    public Iterator<Parameter> parameters();
    public T valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand);

    /**
     * Short name for narrow displays (legends, live indications).
     */
    public String getShortDisplayName();

    /**
     * False when the measurements give this function nothing to evaluate (e.g. no ping data).
     */
    public default boolean isApplicable(RequirementMeasurementsAnalysis analysis) {
        return true;
    }

    /**
     * True for functions of signal levels that an adapter's offset shifts.
     */
    public default boolean isOffsetRelated() {
        return false;
    }
}
