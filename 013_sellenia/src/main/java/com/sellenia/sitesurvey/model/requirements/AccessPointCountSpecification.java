/*
 * Criterion that tests a count of access points against an integer threshold, either at least or
 * at most. Instances come from atLeast and atMost, from create with a FunctionType through
 * FACTORY, or from cloneWithLimitValue. setUpBuilder puts an option editor and an integer editor
 * into a CriterionBuilder and registers a factory that, when called later, reads both editors and
 * builds a new specification from their current values.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;

import java.util.Optional;

/**
 * A criterion specification that evaluates number of access points.
 */
public class AccessPointCountSpecification extends AbstractCriterionSpecification<Integer> {

    /**
     * Lower and upper bounds handed to the threshold editor in setUpBuilder; atLeast, atMost and
     * create do not check them.
     */
    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 100;

    /**
     * Adapter that lets FunctionType.createSpec build this class through atLeast and atMost.
     */
    public static final ComparableSpecificationFactory<AccessPointCountSpecification, Integer> FACTORY = new ComparableSpecificationFactory<AccessPointCountSpecification, Integer>() {

        public AccessPointCountSpecification createAtLeast(Integer value) {
            return atLeast(value);
        }

        public AccessPointCountSpecification createAtMost(Integer value) {
            return atMost(value);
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
        return spec.getRightHandObject().doubleValue();
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // The editor starts on the current comparison kind; getFunctionType throws for wrapped
        // specs that are neither at-least nor at-most.
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);
        // The editor starts at the current threshold; its bounds are passed with the maximum
        // before the minimum.
        final IntegerEditor valueEditor = new IntegerEditor(spec.getRightHandObject(), Optional.of(MAX_VALUE), Optional.of(MIN_VALUE));
        builder.setSpecificationThresholdLevelEditor(valueEditor);

        builder.setSpecificationFactory(new CriterionSpecificationFactory() {

            @Override
            public CriterionSpecification<?> create() {
                // Both editors are read when create is called, not when setUpBuilder runs, so
                // edits made in between are picked up.
                Integer numberOfAccessPoints = valueEditor.getValue();
                FunctionType function = optionEditor.getValue();
                return AccessPointCountSpecification.create(function, numberOfAccessPoints);
            }
        });
    }

    public static AccessPointCountSpecification create(FunctionType functionType, int value) {
        return functionType.createSpec(FACTORY, value);
    }

    @Override
    public CriterionSpecification<Integer> cloneWithLimitValue(double limitValue) {
        // Any spec other than at-most yields at-least; the double is truncated toward zero, e.g.
        // 4.9 gives atLeast(4) and -1.5 gives atLeast(-1).
        if (spec instanceof LesserThanOrEqualSpecification) {
            return atMost((int) limitValue);
        } else {
            return atLeast((int) limitValue);
        }
    }
}
