/*
 * Holds the full name, short name and fail reason of a measurement function, and gives default
 * answers for the rest: no parameters, empty prefix and description, applicable to every sample,
 * not offset related. Subclasses supply only valueFrom and the names. Two functions are equal when
 * they have the same runtime class and the same full name.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;

import java.util.Iterator;

public abstract class AbstractMeasurementListFunction<T> implements MeasurementListFunction<T> {
	
	private final String name;
	private final String shortName;
	private final FailReason failReason;
	
	protected AbstractMeasurementListFunction(String name, String shortName, FailReason failReason) {
		this.name = name;
		this.shortName = shortName;
		this.failReason = failReason;
	}
	
	@Override	
	public FailReason getFailReason() {
		return failReason;
	}
	
	@Override
	public void setUpBuilder(CriterionBuilder builder) {
		// Registers only the function itself; subclasses that also need a function factory call
		// this first and then add it.
		builder.setFunction(this);
	}	

	@Override
	public String parameterPrefix() {
		return "";
	}

	@Override
	public String parameterDescription() {
		return "";
	}
	
	@Override
	public Iterator<Parameter> parameters() {
		return EmptyIterator.getInstance();
	}

	@Override
	abstract public T valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand);

	@Override
	public boolean isApplicable(RequirementMeasurementsAnalysis sample) {
		return true;
	}

	@Override
	public boolean isOffsetRelated() {
		return false;
	}

	@Override
	public String getShortDisplayName() {
		return shortName;
	}
	
	@Override
	public int hashCode() {
		// Hashes by class alone, so two equal functions, which always share a class, get equal
		// hashes.
		return getClass().hashCode();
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
		
		final AbstractMeasurementListFunction<T> that = ( AbstractMeasurementListFunction<T>) obj;
		// The full name decides equality, so a localized name string also decides which instances
		// count as the same.
		return that.name.equals(this.name);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
