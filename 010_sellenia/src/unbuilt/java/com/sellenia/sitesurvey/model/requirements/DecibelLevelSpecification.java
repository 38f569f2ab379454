/*
 * Threshold on a Decibel level in an at-least or at-most specification. The editor works in plain
 * decibel values with the unit "dB". Matching rejects NaN readings before comparing. The string
 * form shows a whole number, while the numeric form keeps the fraction.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;
import com.sellenia.survey.physics.Decibel;

public class DecibelLevelSpecification extends AbstractCriterionSpecification<Decibel> {
	
	/**
	 * Lets FunctionType.createSpec choose between atLeast and atMost for a Decibel threshold.
	 */
	public static final ComparableSpecificationFactory<DecibelLevelSpecification, Decibel> FACTORY = new ComparableSpecificationFactory<DecibelLevelSpecification, Decibel>() {
		@Override
		public DecibelLevelSpecification createAtLeast(Decibel value) {
			return DecibelLevelSpecification.atLeast(value);
		}
	
		@Override
		public DecibelLevelSpecification createAtMost(Decibel value) {
			return DecibelLevelSpecification.atMost(value);
		}
	};
	
	public static DecibelLevelSpecification atLeast(Decibel level) {
		return new DecibelLevelSpecification(new GreaterThanOrEqualSpecification<Decibel>(level));
	}

	public static DecibelLevelSpecification atMost(Decibel level) {
		return new DecibelLevelSpecification(new LesserThanOrEqualSpecification<Decibel>(level));
	}
	
	/**
	 * Protected, so code outside the package and subclasses builds instances through atLeast,
	 * atMost, create or FACTORY.
	 */
	protected DecibelLevelSpecification(ComparableSpecification<Decibel> spec) {
		super(spec);
	}

	@Override
	public void setUpBuilder(CriterionBuilder builder) {
		final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
		builder.setSpecificationTypeEditor(optionEditor);
		
		final DoubleEditor levelEditor = new DoubleEditor(spec.getRightHandObject().toDecibelValue(), "dB");
		builder.setSpecificationThresholdLevelEditor(levelEditor);
		builder.setSpecificationFactory(new CriterionSpecificationFactory() {
			@Override
			public CriterionSpecification<?> create() {
				FunctionType function = (FunctionType) optionEditor.getValue();
				// A new Decibel built from the edited number, read when create is called.
				Decibel value = new Decibel(levelEditor.getValue());
				return DecibelLevelSpecification.create(function, value);
			}
		});
	}

	@Override
	public boolean matches(Decibel t) {
		// A NaN level fails in both directions, so a sample without a valid reading never meets a
		// decibel criterion.
		if (Double.isNaN(t.toDecibelValue())) {
			return false;
		}
		
		return super.matches(t);
	}
	
	@Override
	public String valueAsString() {
		// The int cast truncates toward zero: a -67.8 dB threshold shows as "-67", while
		// valueAsDouble still returns -67.8.
		return Integer.toString((int)spec.getRightHandObject().toDecibelValue());
	}
	
	@Override
	public double valueAsDouble() {
		return spec.getRightHandObject().toDecibelValue();
	}

	/**
	 * Builds through FunctionType.createSpec, for example create(AT_LEAST, new Decibel(-70)).
	 */
	public static DecibelLevelSpecification create(FunctionType function, Decibel value) {
		return function.createSpec(FACTORY, value);
	}
}
