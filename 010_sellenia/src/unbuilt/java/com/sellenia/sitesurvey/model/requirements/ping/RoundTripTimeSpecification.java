/*
 * Wraps an at-most or at-least comparison against a round trip time threshold as a criterion
 * specification. FACTORY exposes atMost and atLeast so a FunctionType can choose between them in
 * create. setUpBuilder places a comparison-kind editor and a millisecond editor into a criterion
 * builder, whose factory later turns the edited values back into a specification. The threshold is
 * shown and reported in milliseconds throughout.
 */
package com.sellenia.sitesurvey.model.requirements.ping;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.commons.specification.LesserThanOrEqualSpecification;
import com.sellenia.sitesurvey.model.requirements.AbstractCriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.CriterionBuilder;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecificationFactory;
import com.sellenia.sitesurvey.model.requirements.DoubleEditor;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.OptionEditor;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;

public class RoundTripTimeSpecification extends AbstractCriterionSpecification<RoundTripTime> {

    /**
     * Forwards each comparison kind to the matching static builder, so FunctionType.createSpec
     * need not know this class.
     */
    public static final ComparableSpecificationFactory<RoundTripTimeSpecification, RoundTripTime>
            FACTORY = new ComparableSpecificationFactory<RoundTripTimeSpecification, RoundTripTime>() {
        @Override
        public RoundTripTimeSpecification createAtMost(RoundTripTime t) {
            return atMost(t);
        }

        @Override
        public RoundTripTimeSpecification createAtLeast(RoundTripTime t) {
            return atLeast(t);
        }
    };

    public static RoundTripTimeSpecification atMost(RoundTripTime value) {
        return new RoundTripTimeSpecification(new LesserThanOrEqualSpecification<>(value));
    }

    public static RoundTripTimeSpecification atLeast(RoundTripTime value) {
        return new RoundTripTimeSpecification(new GreaterThanOrEqualSpecification<>(value));
    }

    public static CriterionSpecification<RoundTripTime> create(RoundTripTime value, FunctionType functionType) {
        // The function type picks the factory method, so the same value yields either an at-most
        // or an at-least specification.
        return functionType.createSpec(FACTORY, value);
    }

    public RoundTripTimeSpecification(ComparableSpecification<RoundTripTime> spec) {
        super(spec);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // Starts the option editor at the current comparison kind, so editing begins from the
        // existing specification.
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);
        // Seeds the editor with the threshold in milliseconds. No criterion type editor is set
        // here, unlike the packet loss specifications.
        final DoubleEditor millisEditor = new DoubleEditor(spec.getRightHandObject().getValueInMilliseconds(),
                Messages.getString("RoundTripTimeSpecification.MilliSecondsAbbreviation"));
        builder.setSpecificationThresholdLevelEditor(millisEditor);
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                // Converts the edited milliseconds back to a RoundTripTime when create runs, so
                // entering 25 gives a 25 ms threshold.
                RoundTripTime rtt = DefaultRoundTripTime.fromMillis(millisEditor.getValue());
                FunctionType function = (FunctionType) optionEditor.getValue();
                return RoundTripTimeSpecification.create(rtt, function);
            }
        });
    }

    @Override
    public double valueAsDouble() {
        // Reports the threshold in milliseconds with no further scaling.
        return spec.getRightHandObject().getValueInMilliseconds();
    }

    @Override
    public String valueAsString() {
        // Formats with Double.toString, so a 25 ms threshold reads as 25.0.
        return Double.toString(spec.getRightHandObject().getValueInMilliseconds());
    }
}
