package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.visualization.VisualizationVariables;

import java.util.Iterator;

/**
 * A quantity read from each analysed sample, together with its parameters and the fail reason
 * reported on a miss.
 */
public interface MeasurementListFunction<T> {
    public void setUpBuilder(CriterionBuilder builder);
    public String parameterPrefix();
    public String parameterDescription();
    public VisualizationVariables.FailReason getFailReason();
    public String getType();
    public Iterator<Parameter> parameters();
    public T valueFrom(RequirementMeasurementsAnalysis sample);
}
