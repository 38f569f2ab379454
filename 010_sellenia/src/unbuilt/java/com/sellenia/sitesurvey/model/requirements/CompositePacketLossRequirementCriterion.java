/*
 * Groups a relative and an absolute packet loss criterion and treats one given criterion as
 * active. Evaluation, description and every accessor forward to that active delegate. The
 * superclass is built from the active criterion's function and specification. The two alternatives
 * stay available through listCriterions and the getters, so a caller can swap between them.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.PacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositePacketLossRequirementCriterion<T> extends RequirementCriterion<PacketLoss> {
	
	/**
	 * The criterion that every overridden method forwards to.
	 */
	private RequirementCriterion<PacketLoss> delegate;
	private final RequirementCriterion<RelativePacketLoss> relativePacketLossCriterion;
	private final RequirementCriterion<AbsolutePacketLoss> absolutePacketLossCriterion;
		
	@SuppressWarnings("unchecked")
	public CompositePacketLossRequirementCriterion(RequirementCriterion<RelativePacketLoss> relativePacketLossCriterion,
												   RequirementCriterion<AbsolutePacketLoss> absolutePacketLossCriterion, 
												   RequirementCriterion<? extends PacketLoss> active) {
		// Unchecked casts let an active criterion of either packet loss subtype act as a criterion
		// over PacketLoss.
		super((MeasurementListFunction<PacketLoss>) active.getMeasurementListFunction(),(CriterionSpecification<PacketLoss>) active.getCriterionSpecification());
		this.relativePacketLossCriterion = relativePacketLossCriterion;
		this.absolutePacketLossCriterion = absolutePacketLossCriterion;
		this.delegate = (RequirementCriterion<PacketLoss>) active;
	}
	
	@Override
	public RequirementCriterionResult<PacketLoss> resultOf(RequirementMeasurementsAnalysis analysis) {
		return delegate.resultOf(analysis);
	}
	
	@Override
	public boolean matches(RequirementMeasurementsAnalysis analysis) {
		return delegate.matches(analysis);
	}

	@Override
	public PacketLoss valueFrom(RequirementMeasurementsAnalysis sample) {
		return delegate.valueFrom(sample);
	}

	@Override
	public void setUpBuilder(CriterionBuilder builder) {
		delegate.setUpBuilder(builder);
		// Called after the delegate sets up its editors, so the builder is handed this composite
		// rather than only the active criterion.
		builder.setCriterion(this);
	}
	
	@Override
	public String getQuantityName() {
		return delegate.getQuantityName();
	}
	
	@Override
	public String getType() {
		return delegate.getType();
	}
	
	@Override
	public String getFunction() {
		return delegate.getFunction();
	}
	
	@Override
	public MeasurementListFunction<PacketLoss> getMeasurementListFunction() {
		return delegate.getMeasurementListFunction();
	}
	
	@Override
	public CriterionSpecification<PacketLoss> getCriterionSpecification() {
		return delegate.getCriterionSpecification();
	}
	
	@Override
	public FunctionType getFunctionType() {
		return delegate.getFunctionType();
	}
	
	@Override
	public String valueAsString() {
		return delegate.valueAsString();
	}
	
	@Override
	public Iterator<Parameter> parameters() {
		return delegate.parameters();
	}
	
	@Override
	public double valueAsDouble() {
		return delegate.valueAsDouble();
	}

	@Override
	public String describeLimitValue() {
		return delegate.describeLimitValue();
	}
	
	@Override
	public String describeParameters() {
		return delegate.describeParameters();
	}
	
	@Override
	public String describe() {
		return delegate.describe();
	}
	
	public List<RequirementCriterion<?>> listCriterions() {
		// A new list each call, relative first and then absolute; the active delegate is not added
		// separately.
		List<RequirementCriterion<?>> result = new ArrayList<RequirementCriterion<?>>();
		result.add(relativePacketLossCriterion);
		result.add(absolutePacketLossCriterion);
		return result;
	}
	
	public RequirementCriterion<RelativePacketLoss> getRelativePacketLossCriterion() {
		return relativePacketLossCriterion;
	}
	
	public RequirementCriterion<AbsolutePacketLoss> getAbsolutePacketLossCriterion() {
		return absolutePacketLossCriterion;
	}
	
	@Override
	public int hashCode() {
		// XOR over the same three fields that equals compares, so equal composites hash the same.
		return relativePacketLossCriterion.hashCode() ^ absolutePacketLossCriterion.hashCode() ^ delegate.hashCode();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so a subclass instance is never equal to this class.
		if (obj.getClass() != getClass()) {
			return false;
		}
		
		CompositePacketLossRequirementCriterion<T> that = (CompositePacketLossRequirementCriterion<T>) obj;
		// Equal only if both alternatives and the active delegate are all equal.
		return that.absolutePacketLossCriterion.equals(this.absolutePacketLossCriterion) &&
			   that.relativePacketLossCriterion.equals(this.relativePacketLossCriterion) &&
			   that.delegate.equals(this.delegate);
	}
}
