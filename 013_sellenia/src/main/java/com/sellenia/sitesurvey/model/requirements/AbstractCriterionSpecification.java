/*
 * Base for criterion specifications that wrap one comparison specification holding a threshold
 * value. Matching, text output and equality all forward to that wrapped spec. The comparison kind
 * is read back from the wrapped spec's runtime class, and valueAsDouble and builder setup are left
 * to subclasses.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Common functionality for all criterion specifications.
 *
 * @param <T> the type of value this specification evaluates
 */
public abstract class AbstractCriterionSpecification<T extends Comparable<T>> implements CriterionSpecification<T> {

    protected final ComparableSpecification<T> spec;

    public AbstractCriterionSpecification(ComparableSpecification<T> spec) {
        this.spec = spec;
    }
    
    /**
     * Builds a new mutable list of every FunctionType constant on each call, as choices for an
     * option editor.
     */
    protected static List<Object> options() {
        return new ArrayList<Object>(Arrays.asList(FunctionType.values()));
    }

    @Override
    public FunctionType getFunctionType() {
        // Any other ComparableSpecification subtype throws IllegalStateException, so getFunction
        // fails for it too.
        if (spec instanceof GreaterThanOrEqualSpecification) {
            return FunctionType.AT_LEAST;
        } else if (spec instanceof LesserThanOrEqualSpecification) {
            return FunctionType.AT_MOST;
        } else {
            throw new IllegalStateException("Unknown specification type: " + spec);
        }
    }

    @Override
    public boolean matches(T t) {
        return spec.matches(t);
    }

    @Override
    public String getFunction() {
        // Lower-cased enum name, e.g. AT_LEAST gives "at_least".
        return getFunctionType().name().toLowerCase();
    }

    @Override
    public String valueAsString() {
        return spec.getRightHandObject().toString();
    }

    @Override
    public String describeValue() {
        return spec.getRightHandObject().toString();
    }

    @Override
    public double valueAsUnconvertedDouble() {
        // The base class applies no conversion, so the unconverted value is whatever the
        // subclass's valueAsDouble returns.
        return valueAsDouble();
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so two different subclasses wrapping equal specs are
        // never equal.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        final AbstractCriterionSpecification<?> that = (AbstractCriterionSpecification<?>) obj;
        return that.spec.equals(spec);
    }

    @Override
    public String toString() {
        return spec.toString();
    }
}
