/*
 * Pairs a function, which extracts a value of type T from a measurements analysis, with a
 * specification that tests that value. resultOf extracts the value once and wraps it with its pass
 * or fail outcome, while matches gives only the boolean. Builder setup, names, limits and
 * parameters all delegate to one of the two parts. Equality compares both parts.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.Specification;

import java.util.Iterator;

public class RequirementCriterion<T> implements Specification<RequirementMeasurementsAnalysis> {
    private final MeasurementListFunction<T> function;
    private final CriterionSpecification<T> spec;

    public RequirementCriterion(MeasurementListFunction<T> function, CriterionSpecification<T> spec) {
        this.function = function;
        this.spec = spec;
    }

    public RequirementCriterionResult<T> resultOf(RequirementMeasurementsAnalysis analysis) {
        // The value is extracted once and used both for the test and for the stored result, so the
        // result always shows the value that was judged.
        T value = valueFrom(analysis);
        boolean pass = spec.matches(value);
        // The boolean constructor yields only Pass or Fail, never NotApplicable.
        return new RequirementCriterionResult<>(this, value, pass);
    }

    @Override
    public boolean matches(RequirementMeasurementsAnalysis analysis) {
        // Extracts the value afresh on every call, just as resultOf does.
        return spec.matches(valueFrom(analysis));
    }

    public T valueFrom(RequirementMeasurementsAnalysis analysis) {
        return function.valueFrom(analysis);
    }

    public void setUpBuilder(CriterionBuilder builder) {
        // The function sets up the builder first, then the specification, and only then is this
        // criterion registered with it.
        function.setUpBuilder(builder);
        spec.setUpBuilder(builder);
        builder.setCriterion(this);
    }

    public String getQuantityName() {
        return function.toString();
    }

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

    public double valueAsDouble() {
        return spec.valueAsDouble();
    }

    public String describeLimitValue() {
        return spec.describeValue();
    }

    public String describeParameters() {
        return function.parameterDescription();
    }

    public String describe() {
        // A separating space is added only when the parameter description is non-empty; with an
        // empty one the result is the specification text alone.
        String extra = function.parameterDescription();
        String tail = "";

        if (extra.length() > 0) {
            tail = " " + extra;
        }

        return spec.toString() + tail;
    }

    @Override
    public int hashCode() {
        // A constant keeps equal criteria hashing equally whatever the two parts hash to.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!obj.getClass().equals(getClass())) {
            return false;
        }

        @SuppressWarnings("rawtypes")
        RequirementCriterion that = (RequirementCriterion) obj;

        // Both the function and the specification must be equal, so the same function with a
        // different limit counts as a different criterion.
        return that.function.equals(function)
            && that.spec.equals(spec);
    }

    @Override
    public String toString() {
        // Prefixes the function name to describe(), which already holds the specification and any
        // parameter text.
        return function.toString() + " " + describe();
    }
}
