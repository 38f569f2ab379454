/*
 * Criteria are immutable value objects tagged with a radio technology and a frequency band. The
 * function computes a value from the analysis for the criterion's band, and the specification
 * decides whether that value passes. resultOf also reports NotApplicable when the function does
 * not apply. copy() shares the function and specification objects and changes only the tags.
 * Equality covers all four fields, and toString is the text Requirement compares to detect changed
 * criteria.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.Specification;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.util.Iterator;

/**
 * Checks an expectation. Applies a function to a RequirementMeasurementsAnalysis
 * and then the result is compared to a constant.
 */
public class RequirementCriterion<T> implements Specification<RequirementMeasurementsAnalysis> {

    private final MeasurementListFunction<T> function;
    private final CriterionSpecification<T> spec;
    private final RadioTechnology radioTechnology;
    private final FrequencyBand frequencyBand;

    /**
     * Defaults to the UNKNOWN band, which Requirement treats as applying to every band.
     */
    public RequirementCriterion(MeasurementListFunction<T> function, CriterionSpecification<T> spec) {
        this(function, spec, RadioTechnology.IEEE802_11, FrequencyBand.UNKNOWN);
    }

    public RequirementCriterion(MeasurementListFunction<T> function, CriterionSpecification<T> spec, RadioTechnology radioTechnology, FrequencyBand frequencyBand) {
        this.function = function;
        this.spec = spec;
        this.radioTechnology = radioTechnology;
        this.frequencyBand = frequencyBand;
    }

    /**
     * Shallow copy: the new criterion holds the same function and specification objects.
     */
    public RequirementCriterion<T> copy() {
        return new RequirementCriterion<>(getMeasurementListFunction(), getCriterionSpecification(), getRadioTechnology(), getFrequencyBand());
    }

    public RequirementCriterion<T> copy(RadioTechnology radioTechnology, FrequencyBand frequencyBand) {
        return new RequirementCriterion<>(getMeasurementListFunction(), getCriterionSpecification(), radioTechnology, frequencyBand);
    }

    /**
     * The value is computed before the status, so it is produced even when the function turns out
     * not to apply.
     */
    public RequirementCriterionResult<T> resultOf(RequirementMeasurementsAnalysis analysis) {
        T value = valueFrom(analysis, frequencyBand);
        return new RequirementCriterionResult<>(this, value, statusFrom(analysis, value));
    }

    /**
     * Applicability is checked first, so an inapplicable criterion is reported as NotApplicable
     * whatever its value.
     */
    private RequirementCriterionResult.Status statusFrom(RequirementMeasurementsAnalysis analysis, T value) {
        if (!function.isApplicable(analysis)) {
            return RequirementCriterionResult.Status.NotApplicable;
        }
        if (spec.matches(value)) {
            return RequirementCriterionResult.Status.Pass;
        }
        return RequirementCriterionResult.Status.Fail;
    }

    /**
     * Unlike resultOf, this skips the applicability check and compares the value directly.
     */
    @Override
    public boolean matches(RequirementMeasurementsAnalysis analysis) {
        return spec.matches(valueFrom(analysis, frequencyBand));
    }

    /**
     * The band is a parameter, so callers can evaluate this criterion's function for a band other
     * than its own.
     */
    public T valueFrom(RequirementMeasurementsAnalysis analysis, FrequencyBand frequencyBand) {
        return function.valueFrom(analysis, frequencyBand);
    }

    /**
     * The function configures the builder first, then the specification installs its editors and
     * factory, and finally the builder is given this criterion.
     */
    public void setUpBuilder(CriterionBuilder builder) {
        function.setUpBuilder(builder);
        spec.setUpBuilder(builder);
        builder.setCriterion(this);
    }

    public String getQuantityName() {
        return function.toString();
    }

    /**
     * This type string is the key Requirement uses to match replacements and to group limits per
     * band.
     */
    public String getType() {
        return function.getType();
    }

    public String getFunction() {
        return spec.getFunction();
    }

    public MeasurementListFunction<T> getMeasurementListFunction() {
        return function;
    }

    public CriterionSpecification<T> getCriterionSpecification() {
        return spec;
    }

    public FunctionType getFunctionType() {
        return spec.getFunctionType();
    }

    public String valueAsString() {
        return spec.valueAsString();
    }

    public Iterator<Parameter> parameters() {
        return function.parameters();
    }

    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    public double valueAsDouble() {
        return spec.valueAsDouble();
    }
    
    public double valueAsUnconvertedDouble() {
        return spec.valueAsUnconvertedDouble();
    }

    public String describeLimitValue() {
        return spec.describeValue();
    }

    public String describeParameters() {
        return function.parameterDescription();
    }

    /**
     * The parameter description is appended with a separating space only when it is non-empty.
     */
    public String describe() {
        String extra = function.parameterDescription();
        String tail;
        if (extra.length() > 0) {
            tail = " " + extra;
        } else {
            tail = "";
        }
        return spec.toString() + tail;
    }

    @Override
    public int hashCode() {
        // Constant hash code; equality is decided by equals alone.
        return 0;
    }

    /**
     * Requires exactly the same class, so a subclass instance never equals a base instance; all
     * four fields must be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        final RequirementCriterion<?> that = (RequirementCriterion<?>) obj;
        return that.function.equals(function)
            && that.spec.equals(spec)
            && that.frequencyBand.equals(frequencyBand)
            && that.radioTechnology.equals(radioTechnology);
    }

    /**
     * Requirement compares this text to tell whether a replacement differs from an existing
     * criterion.
     */
    @Override
    public String toString() {
        return function.toString() + " " + describe();
    }
}
