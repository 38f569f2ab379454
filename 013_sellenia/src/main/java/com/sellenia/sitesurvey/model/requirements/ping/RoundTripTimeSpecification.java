/*
 * Wraps an at-most or at-least comparison against a ping round-trip time so it can act as a
 * requirement criterion, working in milliseconds in its editor and accessors. atMost and atLeast
 * build instances, FACTORY forwards to them, and create lets a FunctionType choose between them.
 * setUpBuilder seeds a millisecond editor bounded to 0 through 99999 from the current threshold.
 * It then registers a factory that converts the edited value back with
 * DefaultRoundTripTime.fromMillis.
 */
package com.sellenia.sitesurvey.model.requirements.ping;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.AbstractCriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.CriterionBuilder;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecificationFactory;
import com.sellenia.sitesurvey.model.requirements.DoubleEditor;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.OptionEditor;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;

import java.util.Optional;

public class RoundTripTimeSpecification extends AbstractCriterionSpecification<RoundTripTime> {
    
    /**
     * Millisecond label read from the message bundle once, when the class is initialized.
     */
    public static final String UNIT = Messages.getString("RoundTripTimeSpecification." +
        "MilliSecondsAbbreviation");
    public static final ComparableSpecificationFactory<RoundTripTimeSpecification, RoundTripTime> FACTORY = new ComparableSpecificationFactory<RoundTripTimeSpecification, RoundTripTime>() {
        @Override
        public RoundTripTimeSpecification createAtMost(RoundTripTime value) {
            return atMost(value);
        }

        @Override
        public RoundTripTimeSpecification createAtLeast(RoundTripTime value) {
            return atLeast(value);
        }
    };
    /**
     * Maximum and minimum passed to the millisecond editor, giving an upper bound of 99999 ms.
     */
    private static final Optional<Double> MAX_VALUE = Optional.of(99999d);
    private static final Optional<Double> MIN_VALUE = Optional.of(0d);

    public static RoundTripTimeSpecification atMost(RoundTripTime value) {
        return new RoundTripTimeSpecification(new LesserThanOrEqualSpecification<RoundTripTime>(value));
    }

    public static RoundTripTimeSpecification atLeast(RoundTripTime value) {
        return new RoundTripTimeSpecification(new GreaterThanOrEqualSpecification<RoundTripTime>(value));
    }

    /**
     * Which comparison is built depends on the function type, which receives FACTORY and the
     * value.
     */
    public static CriterionSpecification<RoundTripTime> create(RoundTripTime value, 
            FunctionType function) {
        return function.createSpec(FACTORY, value);
    }

    public RoundTripTimeSpecification(ComparableSpecification<RoundTripTime> spec) {
        super(spec);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // Unlike the packet-loss specifications, no criterion type editor is set here.
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);

        final DoubleEditor millisEditor = new DoubleEditor(spec.getRightHandObject()
            .getValueInMilliseconds(), UNIT, MAX_VALUE, MIN_VALUE);
        builder.setSpecificationThresholdLevelEditor(millisEditor);

        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                // Reading the editors inside create means the specification reflects edits made
                // after setup; the edited double is turned into a round-trip time through
                // fromMillis.
                RoundTripTime rtt = DefaultRoundTripTime.fromMillis(millisEditor
                    .getValue());
                FunctionType function = optionEditor.getValue();
                return RoundTripTimeSpecification.create(rtt, function);
            }
        });
    }

    @Override
    public double valueAsDouble() {
        // Returns milliseconds with no further scaling, so a 20 ms threshold gives 20.0.
        return spec.getRightHandObject().getValueInMilliseconds();
    }

    @Override
    public String valueAsString() {
        // Formats the millisecond value with a decimal part, e.g. 20 ms as 20.0.
        return Double.toString(spec.getRightHandObject().getValueInMilliseconds());
    }
    
    @Override
    public CriterionSpecification<RoundTripTime> cloneWithLimitValue(double limitValue) {
        // Keeps the direction for at-most specs and falls back to at-least for any other. The
        // limit is cast to long, truncating toward zero, so 150.9 becomes 150 before it reaches
        // the DefaultRoundTripTime constructor.
        if (spec instanceof LesserThanOrEqualSpecification) {
            return atMost(new DefaultRoundTripTime((long) limitValue));
        }
        return atLeast(new DefaultRoundTripTime((long) limitValue));
    }

}
