/*
 * Wraps an at-least or at-most comparison against a Decibel level as a criterion specification,
 * with builder wiring for editing the direction and a dB threshold between 0 and 100. As with the
 * other level specifications, FACTORY and create turn a FunctionType into atLeast or atMost.
 * setUpBuilder seeds the editors from the current limit and registers a factory that reads them
 * later. matches additionally rejects samples whose decibel value is NaN.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;
import com.sellenia.wifi.physics.Decibel;

import java.util.Optional;

public class DecibelLevelSpecification extends AbstractCriterionSpecification<Decibel> {

    public static final ComparableSpecificationFactory<DecibelLevelSpecification, Decibel> FACTORY =
            new ComparableSpecificationFactory<DecibelLevelSpecification, Decibel>() {
                @Override
                public DecibelLevelSpecification createAtLeast(Decibel value) {
                    return DecibelLevelSpecification.atLeast(value);
                }

                @Override
                public DecibelLevelSpecification createAtMost(Decibel value) {
                    return DecibelLevelSpecification.atMost(value);
                }
            };

    /**
     * Threshold editor bounds in dB; the editor takes maximum first, then minimum.
     */
    private static final Optional<Double> MAX_VALUE = Optional.of(100.0);
    private static final Optional<Double> MIN_VALUE = Optional.of(0.0);

    public static DecibelLevelSpecification atLeast(Decibel level) {
        return new DecibelLevelSpecification(new GreaterThanOrEqualSpecification<Decibel>(level));
    }

    public static DecibelLevelSpecification atMost(Decibel level) {
        return new DecibelLevelSpecification(new LesserThanOrEqualSpecification<Decibel>(level));
    }

    /**
     * Protected, so outside code normally goes through atLeast, atMost or create.
     */
    protected DecibelLevelSpecification(ComparableSpecification<Decibel> spec) {
        super(spec);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);
        // Starts the editor at the current limit in dB, with "dB" as the displayed unit.
        final DoubleEditor levelEditor = new DoubleEditor(
                spec.getRightHandObject().toDecibelValue(),
                "dB",
                MAX_VALUE,
                MIN_VALUE);
        builder.setSpecificationThresholdLevelEditor(levelEditor);

        // Reads the direction and level only at create time; for example, AT_LEAST with 20.0 gives
        // atLeast(Decibel.valueOf(20.0)).
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                FunctionType function = optionEditor.getValue();
                Decibel value = Decibel.valueOf(levelEditor.getValue());
                return DecibelLevelSpecification.create(function, value);
            }
        });
    }

    @Override
    public boolean matches(Decibel t) {
        // A NaN sample is rejected here in either direction, so the result does not depend on how
        // the wrapped comparison would treat NaN.
        if (Double.isNaN(t.toDecibelValue())) {
            return false;
        }
        return super.matches(t);
    }

    @Override
    public String valueAsString() {
        // The int cast truncates toward zero, so a limit of 12.7 dB prints as "12", while
        // valueAsDouble keeps 12.7.
        return Integer.toString((int) spec.getRightHandObject().toDecibelValue());
    }

    @Override
    public double valueAsDouble() {
        return spec.getRightHandObject().toDecibelValue();
    }

    public static DecibelLevelSpecification create(FunctionType function, Decibel value) {
        return function.createSpec(FACTORY, value);
    }

    @Override
    public CriterionSpecification<Decibel> cloneWithLimitValue(double limitValue) {
        // The comparison direction is preserved: only a lesser-or-equal source becomes at-most,
        // and anything else becomes at-least.
        if (spec instanceof LesserThanOrEqualSpecification) {
            return atMost(Decibel.valueOf(limitValue));
        } else {
            return atLeast(Decibel.valueOf(limitValue));
        }
    }


}
