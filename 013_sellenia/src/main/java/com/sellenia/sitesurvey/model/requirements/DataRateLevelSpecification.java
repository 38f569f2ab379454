/*
 * Wraps an at-least or at-most comparison against a DataRate as a criterion specification, and
 * wires a criterion builder so a user can edit both the comparison direction and the threshold in
 * megabits per second. FACTORY lets a FunctionType choose between atLeast and atMost without
 * knowing this class, and create dispatches through it. setUpBuilder registers editors seeded from
 * the current limit, plus a factory that later reads those editors and builds a new specification.
 * cloneWithLimitValue keeps the comparison direction and swaps only the limit.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;
import com.sellenia.wifi.DataRate;

import java.util.Optional;

public class DataRateLevelSpecification extends AbstractCriterionSpecification<DataRate> {

    /**
     * Maps the two comparison directions onto atLeast and atMost, so FunctionType.createSpec can
     * build this type generically.
     */
    public static final ComparableSpecificationFactory<DataRateLevelSpecification, DataRate> FACTORY =
            new ComparableSpecificationFactory<DataRateLevelSpecification, DataRate>() {
                @Override
                public DataRateLevelSpecification createAtLeast(DataRate value) {
                    return DataRateLevelSpecification.atLeast(value);
                }

                @Override
                public DataRateLevelSpecification createAtMost(DataRate value) {
                    return DataRateLevelSpecification.atMost(value);
                }
            };

    /**
     * Editor bounds in megabits per second; DoubleEditor receives them as maximum first, then
     * minimum.
     */
    private static final Optional<Double> MAX_VALUE = Optional.of(9999.0);

    private static final Optional<Double> MIN_VALUE = Optional.of(0.0);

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
        // Both editors start from this specification's state: its comparison type and its limit
        // converted to Mbps.
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);
        final DoubleEditor levelEditor = new DoubleEditor(spec.getRightHandObject().toMegabitsPerSecond(),
                DataRate.MEGABITS_PER_SECOND,
                MAX_VALUE,
                MIN_VALUE);
        builder.setSpecificationThresholdLevelEditor(levelEditor);

        // The editors are read only when create is called, so the result reflects whatever the
        // user entered by then; for example, AT_MOST with 54.0 yields atMost(54 Mbps).
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                DataRate dataRate = DataRate.megaBitsPerSecond(levelEditor.getValue());
                FunctionType function = optionEditor.getValue();
                return DataRateLevelSpecification.create(function, dataRate);
            }
        });
    }

    @Override
    public String valueAsString() {
        return Double.toString(spec.getRightHandObject().toMegabitsPerSecond());
    }

    @Override
    public double valueAsDouble() {
        return spec.getRightHandObject().toMegabitsPerSecond();
    }

    public static DataRateLevelSpecification create(FunctionType function, DataRate value) {
        return function.createSpec(FACTORY, value);
    }

    @Override
    public CriterionSpecification<DataRate> cloneWithLimitValue(double limitValue) {
        // Only a lesser-or-equal comparison is cloned as at-most; every other comparison becomes
        // at-least.
        if (spec instanceof LesserThanOrEqualSpecification) {
            return atMost(new DataRate(limitValue));
        } else {
            return atLeast(new DataRate(limitValue));
        }
    }

}
