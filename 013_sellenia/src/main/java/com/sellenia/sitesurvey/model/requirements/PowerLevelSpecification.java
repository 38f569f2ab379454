/*
 * Wraps an at-least or at-most comparison against a Power limit as a criterion specification, with
 * comparisons made through a PowerDbmTransformer. setUpBuilder offers whole-dBm editing between
 * -100 and 0 and registers a factory that rebuilds the specification from the editors.
 * describeValue uses the power's dBm format, while valueAsString gives a truncated integer.
 * FACTORY and create map a FunctionType onto atLeast or atMost.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;
import com.sellenia.wifi.physics.Power;

import java.util.Optional;

public class PowerLevelSpecification extends AbstractCriterionSpecification<Power> {

    public static final ComparableSpecificationFactory<PowerLevelSpecification, Power> FACTORY =
            new ComparableSpecificationFactory<PowerLevelSpecification, Power>() {
                @Override
                public PowerLevelSpecification createAtLeast(Power value) {
                    return PowerLevelSpecification.atLeast(value);
                }

                @Override
                public PowerLevelSpecification createAtMost(Power value) {
                    return PowerLevelSpecification.atMost(value);
                }
            };

    /**
     * Whole-dBm bounds for the IntegerEditor, passed as maximum first, then minimum.
     */
    private static final Optional<Integer> MAX_POWER = Optional.of(0);
    private static final Optional<Integer> MIN_POWER = Optional.of(-100);

    public static PowerLevelSpecification atLeast(Power power) {
        // The limit is paired with a PowerDbmTransformer, so the comparison goes through that
        // transformer rather than comparing Power objects directly.
        return new PowerLevelSpecification(
                new GreaterThanOrEqualSpecification<Power>(power, new PowerDbmTransformer()));
    }

    public static PowerLevelSpecification atMost(Power power) {
        return new PowerLevelSpecification(
                new LesserThanOrEqualSpecification<Power>(power, new PowerDbmTransformer()));
    }

    /**
     * Private, so instances come only from atLeast and atMost, including through create and
     * FACTORY.
     */
    private PowerLevelSpecification(ComparableSpecification<Power> spec) {
        super(spec);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());

        builder.setSpecificationTypeEditor(optionEditor);
        // The starting value is truncated toward zero, so a limit of -67.8 dBm appears as -67.
        final IntegerEditor levelEditor = new IntegerEditor((int) spec.getRightHandObject().dBmValue(),
                "dBm",
                MAX_POWER,
                MIN_POWER);
        builder.setSpecificationThresholdLevelEditor(levelEditor);

        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                // The editor is read at create time, so AT_LEAST with -70 builds
                // atLeast(Power.dBm(-70)).
                Power power = Power.dBm(levelEditor.getValue().intValue());
                FunctionType function = optionEditor.getValue();
                return PowerLevelSpecification.create(power, function);
            }
        });
    }

    @Override
    public String valueAsString() {
        Power power = spec.getRightHandObject();
        // Truncates toward zero, like the editor's starting value; valueAsDouble keeps the
        // fraction.
        return Integer.toString((int) power.dBmValue());
    }


    @Override
    public double valueAsDouble() {
        return spec.getRightHandObject().dBmValue();
    }

    @Override
    public String describeValue() {
        return spec.getRightHandObject().toDbmFormat();
    }

    /**
     * Takes the power before the function, the reverse of the argument order in the other level
     * specifications.
     */
    public static PowerLevelSpecification create(Power powerValue, FunctionType function) {
        return function.createSpec(FACTORY, powerValue);
    }

    @Override
    public CriterionSpecification<Power> cloneWithLimitValue(double limitValue) {
        // Keeps the comparison direction; the limit goes through Power.dBm unrounded, so -67.8
        // stays -67.8 here.
        if (spec instanceof LesserThanOrEqualSpecification) {
            return atMost(Power.dBm(limitValue));
        } else {
            return atLeast(Power.dBm(limitValue));
        }
    }
}
