/*
 * Threshold on the number of access points, stored as an Integer in an at-least or at-most
 * specification. While setting up a builder, it fills an option editor and an integer editor from
 * the current threshold. It registers a factory that builds a new specification from whatever
 * those editors hold when create is called.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;

public class AccessPointCountSpecification extends AbstractCriterionSpecification<Integer> {
	/**
	 * Maps each comparison direction to the matching static constructor, so
	 * FunctionType.createSpec can build this type.
	 */
	public static final ComparableSpecificationFactory<AccessPointCountSpecification, Integer> FACTORY = new ComparableSpecificationFactory<AccessPointCountSpecification, Integer>() {
		@Override
		public AccessPointCountSpecification createAtLeast(Integer value) {
			return AccessPointCountSpecification.atLeast(value.intValue());
		}
	
		@Override
		public AccessPointCountSpecification createAtMost(Integer value) {
			return AccessPointCountSpecification.atMost(value.intValue());
		}
	};
	
	public static AccessPointCountSpecification atMost(int numberOfAccessPoints) {
		return new AccessPointCountSpecification(new LesserThanOrEqualSpecification<Integer>(numberOfAccessPoints));
	}

	public static AccessPointCountSpecification atLeast(int numberOfAccessPoints) {
		return new AccessPointCountSpecification(new GreaterThanOrEqualSpecification<Integer>(numberOfAccessPoints));
	}

	public AccessPointCountSpecification(ComparableSpecification<Integer> spec) {
		super(spec);
	}
	
	@Override
	public double valueAsDouble() {
		// A threshold of 3 access points gives 3.0.
		return spec.getRightHandObject().doubleValue();
	}
	
	@Override
	public void setUpBuilder(CriterionBuilder builder) {
		// Both editors start from the current direction and threshold, so the user edits the
		// existing criterion.
		final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
		builder.setSpecificationTypeEditor(optionEditor);
		final IntegerEditor valueEditor = new IntegerEditor(spec.getRightHandObject().intValue());
		builder.setSpecificationThresholdLevelEditor(valueEditor);
		builder.setSpecificationFactory(new CriterionSpecificationFactory() {
			@Override
			public CriterionSpecification<?> create() {
				// The editors are read only when the factory is called, so edits made after setup
				// are included.
				Integer numberOfAccessPoints = valueEditor.getValue();
				FunctionType function = (FunctionType) optionEditor.getValue();
				return AccessPointCountSpecification.create(function, numberOfAccessPoints);
			}
		});
	}
	
	/**
	 * Builds the specification through FunctionType.createSpec with this class's FACTORY, for
	 * example create(AT_MOST, 2) for a limit of at most two.
	 */
	public static AccessPointCountSpecification create(FunctionType functionType, int value) {
		return functionType.createSpec(FACTORY, value);
	}
}
