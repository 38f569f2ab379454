/*
 * Wraps a ComparableSpecification and forwards matching to it. The criterion kind comes from the
 * wrapped specification's class: a greater-or-equal one reads as AT_LEAST, a lesser-or-equal one
 * as AT_MOST. Subclasses add value formatting and builder setup.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractCriterionSpecification<T extends Comparable<T>> implements CriterionSpecification<T> {

	protected final ComparableSpecification<T> spec;

	public AbstractCriterionSpecification(ComparableSpecification<T> spec) {
		this.spec = spec;
	}

	/**
	 * A new mutable list of every FunctionType, one per call, for use as the options of a type
	 * editor.
	 */
	protected static List<Object> options() {
		return new ArrayList<Object>(Arrays.asList(FunctionType.values()));
	}
	
	@Override
	public FunctionType getFunctionType() {
		if (spec instanceof GreaterThanOrEqualSpecification) {
			return FunctionType.AT_LEAST;
		} else if (spec instanceof LesserThanOrEqualSpecification) {
			return FunctionType.AT_MOST;
		}
		else {
			// Any other specification class has no criterion kind, so it fails fast here rather
			// than being mislabeled.
			throw new IllegalStateException("Unknown specification type: " + spec);
		}
	}
	
	@Override
	public boolean matches(T t) {
		return spec.matches(t);
	}
		
	@Override
	public String getFunction() {
		// For example AT_LEAST becomes "at_least".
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
	public int hashCode() {
		// A constant hash is always consistent with equals, whatever the wrapped specification's
		// own hash does.
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (!obj.getClass().equals(getClass())) {
			return false;
		}
		
		final AbstractCriterionSpecification<T> that = (AbstractCriterionSpecification<T>) obj;
		// Equal when the concrete classes match and the wrapped specifications are equal.
		return that.spec.equals(this.spec);
	}
	
	@Override
	public String toString() {
		return spec.toString();
	}
}
