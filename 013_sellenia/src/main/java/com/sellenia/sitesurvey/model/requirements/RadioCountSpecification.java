/*
 * Represents a limit on a radio count as an "at most" or "at least" integer comparison, for use as
 * a requirement criterion limit. Instances come from the static atMost/atLeast methods, or from
 * the FACTORY adapter that FunctionType.createSpec uses to pick the direction. The shown methods
 * never change an existing instance: setUpBuilder installs editors whose later values build a
 * fresh specification, and cloneWithLimitValue returns a new one with the same comparison
 * direction.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;

import java.util.Optional;

public class RadioCountSpecification extends AbstractCriterionSpecification<Integer> {
    /**
     * Adapter that lets FunctionType choose between the two comparison directions without knowing
     * this class; each Integer is unboxed into atLeast or atMost, so a null value throws
     * NullPointerException.
     */
    public static final ComparableSpecificationFactory<RadioCountSpecification, Integer> FACTORY =
        new ComparableSpecificationFactory<RadioCountSpecification, Integer>() {
        @Override
        public RadioCountSpecification createAtLeast(Integer value) {
            return RadioCountSpecification.atLeast(value);
        }
    
        @Override
        public RadioCountSpecification createAtMost(Integer value) {
            return RadioCountSpecification.atMost(value);
        }
    };

    /**
     * Bounds passed to the threshold IntegerEditor in setUpBuilder, so the editor is set up for
     * radio counts between 1 and 10.
     */
    private static final Optional<Integer> MAX_VALUE = Optional.of(10);
    private static final Optional<Integer> MIN_VALUE = Optional.of(1);
    
    public static RadioCountSpecification atMost(int numberOfRadios) {
        return new RadioCountSpecification(new LesserThanOrEqualSpecification<>(numberOfRadios));
    }

    public static RadioCountSpecification atLeast(int numberOfRadios) {
        return new RadioCountSpecification(new GreaterThanOrEqualSpecification<>(numberOfRadios));
    }

    public RadioCountSpecification(ComparableSpecification<Integer> spec) {
        super(spec);
    }

    @Override
    public double valueAsDouble() {
        // Exposes the integer limit as a double, so atLeast(3) gives 3.0; Requirement compares
        // these values per criterion type when deciding whether bands share limits.
        return (double) spec.getRightHandObject().intValue();
    }
    
    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // The type editor starts on the current function type, and the threshold editor starts on
        // the current limit.
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);
        
        final IntegerEditor valueEditor = new IntegerEditor(spec.getRightHandObject().intValue(), MAX_VALUE, MIN_VALUE);
        builder.setSpecificationThresholdLevelEditor(valueEditor);
        
        // The editors are read when create() is called, not now, so the new specification reflects
        // whatever the user changed after setup.
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                final Integer numberOfAccessPoints = valueEditor.getValue();
                FunctionType function = optionEditor.getValue();
                return RadioCountSpecification.create(function, numberOfAccessPoints);
            }
        });
    }

    /**
     * Delegates to FunctionType, which calls createAtLeast or createAtMost on FACTORY with the
     * given value.
     */
    public static RadioCountSpecification create(FunctionType functionType, int value) {
        return functionType.createSpec(FACTORY, value);
    }

    @Override
    public CriterionSpecification<Integer> cloneWithLimitValue(double limitValue) {
        // Only LesserThanOrEqualSpecification keeps the "at most" direction; any other spec
        // becomes "at least". The int cast truncates toward zero, so 3.9 gives 3 and -0.5 gives 0.
        if (spec instanceof LesserThanOrEqualSpecification) {
            return RadioCountSpecification.atMost((int)limitValue);
        } else {
            return RadioCountSpecification.atLeast((int)limitValue);
        }
    }
}
