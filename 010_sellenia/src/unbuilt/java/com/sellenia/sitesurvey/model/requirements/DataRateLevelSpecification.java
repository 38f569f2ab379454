/*
 * Threshold on a DataRate in an at-least or at-most specification. The editor and the numeric and
 * string forms all use megabits per second. While setting up a builder, it converts the threshold
 * to megabits per second for the editor. Its factory converts the edited number back into a
 * DataRate when create is called.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;
import com.sellenia.wifi.DataRate;

public class DataRateLevelSpecification extends AbstractCriterionSpecification<DataRate> {

	/**
	 * Lets FunctionType.createSpec choose between atLeast and atMost for a DataRate threshold.
	 */
	public static final ComparableSpecificationFactory<DataRateLevelSpecification, DataRate> FACTORY = new ComparableSpecificationFactory<DataRateLevelSpecification, DataRate>() {
		@Override
		public DataRateLevelSpecification createAtLeast(DataRate value) {
			return DataRateLevelSpecification.atLeast(value);
		}

		@Override
		public DataRateLevelSpecification createAtMost(DataRate value) {
			return DataRateLevelSpecification.atMost(value);
		}
	};
	
	public static DataRateLevelSpecification atLeast(DataRate dataRate) {
		return new DataRateLevelSpecification(new GreaterThanOrEqualSpecification<DataRate>(dataRate));
	}
	
	public static DataRateLevelSpecification atMost(DataRate dataRate) {
		return new DataRateLevelSpecification(new LesserThanOrEqualSpecification<DataRate>(dataRate));
	}
		
	public DataRateLevelSpecification(ComparableSpecification<DataRate> spec) {
		super(spec);
	}

	@Override
	public void setUpBuilder(CriterionBuilder builder) {
		final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
		builder.setSpecificationTypeEditor(optionEditor);
		
		// The editor works in megabits per second and shows DataRate.MEGABITS_PER_SECOND as its
		// unit.
		final DoubleEditor levelEditor = new DoubleEditor(spec.getRightHandObject().toMegabitsPerSecond(), DataRate.MEGABITS_PER_SECOND);
		builder.setSpecificationThresholdLevelEditor(levelEditor);
		builder.setSpecificationFactory(new CriterionSpecificationFactory() {
			@Override
			public CriterionSpecification<?> create() {
				// Converts back from the edited number, so 54.0 in the editor becomes a 54 Mbps
				// threshold.
				DataRate dataRate = DataRate.megaBitsPerSecond(levelEditor.getValue());
				FunctionType function = (FunctionType) optionEditor.getValue();
				return DataRateLevelSpecification.create(function, dataRate);
			}
		});
	}

	@Override
	public String valueAsString() {
		// Uses Double.toString, so 54 Mbps gives "54.0"; describeValue, taken from the base class,
		// uses the DataRate's own toString instead.
		return Double.toString(spec.getRightHandObject().toMegabitsPerSecond());
	}

	@Override
	public double valueAsDouble() {
		return spec.getRightHandObject().toMegabitsPerSecond();
	}
	
	/**
	 * Builds through FunctionType.createSpec, for example create(AT_LEAST,
	 * DataRate.megaBitsPerSecond(6)).
	 */
	public static DataRateLevelSpecification create(FunctionType function, DataRate value) {
		return function.createSpec(FACTORY, value);
	}
}
