/*
 * Creates a measurement-list function, for example from a builder's current editor values.
 */
package com.sellenia.sitesurvey.model.requirements;

public interface MeasurementListFunctionFactory {
    public MeasurementListFunction<?> create();
}
