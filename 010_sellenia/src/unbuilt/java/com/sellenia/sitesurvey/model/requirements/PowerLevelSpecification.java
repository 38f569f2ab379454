/*
 * A criterion specification on a power level, either at least or at most a dBm threshold, built
 * through atLeast, atMost or create with a FunctionType. FACTORY adapts those builders to
 * ComparableSpecificationFactory, so FunctionType.createSpec can choose the direction.
 * setUpBuilder offers one editor for the direction and another for a whole-dBm threshold, plus a
 * factory that rebuilds a specification from both when called.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;
import com.sellenia.survey.physics.Power;

public class PowerLevelSpecification extends AbstractCriterionSpecification<Power> {
    /**
     * Lets a FunctionType choose the direction: FunctionType.AT_MOST.createSpec(FACTORY, p) calls
     * createAtMost(p), which returns atMost(p).
     */
    public static final ComparableSpecificationFactory<PowerLevelSpecification, Power> FACTORY = new ComparableSpecificationFactory<PowerLevelSpecification, Power>() {
        @Override
        public PowerLevelSpecification createAtLeast(Power value) {
            return atLeast(value);
        }

        @Override
        public PowerLevelSpecification createAtMost(Power value) {
            return atMost(value);
        }
    };

    public static PowerLevelSpecification atLeast(Power power) {
        // Both directions compare powers through a PowerDbmTransformer.
        return new PowerLevelSpecification(new GreaterThanOrEqualSpecification<Power>(power, new PowerDbmTransformer()));
    }

    public static PowerLevelSpecification atMost(Power power) {
        return new PowerLevelSpecification(
                (ComparableSpecification) new LesserThanOrEqualSpecification<Power>(power, new PowerDbmTransformer()));
    }

    /**
     * Private, so instances come only from atLeast, atMost, create or FACTORY.
     */
    private PowerLevelSpecification(ComparableSpecification<Power> spec) {
        super(spec);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);
        // The threshold is truncated to whole dBm for the integer editor, so a spec at -67.5 dBm
        // opens at -67, and saving rebuilds it at -67.
        final IntegerEditor levelEditor = new IntegerEditor((int) spec.getRightHandObject().dBmValue(), "dBm");
        builder.setSpecificationThresholdLevelEditor(levelEditor);
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                // Both editors are read when create runs, so the new specification reflects their
                // latest values.
                Power power = Power.dBm(levelEditor.getValue());
                FunctionType function = (FunctionType) optionEditor.getValue();
                return PowerLevelSpecification.create(power, function);
            }

        });
    }

    @Override
    public String valueAsString() {
        Power power = spec.getRightHandObject();
        // Truncates toward zero: -67.9 dBm gives "-67", while valueAsDouble returns -67.9.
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

    public static PowerLevelSpecification create(Power powerValue, FunctionType function) {
        // The FunctionType picks atLeast or atMost through FACTORY.
        return function.createSpec(FACTORY, powerValue);
    }
}
