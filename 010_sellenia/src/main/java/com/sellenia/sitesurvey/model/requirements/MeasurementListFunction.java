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
    /** Whether the analysed sample holds what the function reads (ping results for ping functions). */
    public boolean isApplicable(RequirementMeasurementsAnalysis sample);
    /** Whether the value moves with the signal strength offsets of the survey adapter. */
    public boolean isOffsetRelated();
    public String getShortDisplayName();
}
