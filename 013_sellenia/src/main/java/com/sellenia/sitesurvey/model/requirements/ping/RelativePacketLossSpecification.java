/*
 * Wraps an at-most or at-least comparison against a packet-loss percentage so it can act as a
 * requirement criterion. Instances come from atMost and atLeast, either directly or through
 * FACTORY when create lets a FunctionType choose. setUpBuilder gives a builder an option editor, a
 * criterion type editor marked relative, and a percentage editor bounded to 0 through 100. It also
 * gives a factory that turns the editors' later values into a new specification. The stored value
 * is a percentage; valueAsDouble scales it to a fraction, while the other accessors keep it as
 * entered.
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
import com.sellenia.sitesurvey.model.requirements.CriterionTypeEditor;
import com.sellenia.sitesurvey.model.requirements.DoubleEditor;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.OptionEditor;

import java.util.Optional;

public class RelativePacketLossSpecification extends
        AbstractCriterionSpecification<RelativePacketLoss> {

    public static final ComparableSpecificationFactory<RelativePacketLossSpecification, RelativePacketLoss> FACTORY = new ComparableSpecificationFactory<RelativePacketLossSpecification, RelativePacketLoss>() {
        @Override
        public RelativePacketLossSpecification createAtMost(RelativePacketLoss value) {
            return atMost(value);
        }

        @Override
        public RelativePacketLossSpecification createAtLeast(RelativePacketLoss value) {
            return atLeast(value);
        }
    };
    /**
     * Passed to the percentage editor as its maximum and minimum, so the editor is bounded to 0
     * through 100 percent.
     */
    private static final Optional<Double> MAX_VALUE = Optional.of(100d);
    private static final Optional<Double> MIN_VALUE = Optional.of(0d);

    public RelativePacketLossSpecification(ComparableSpecification<RelativePacketLoss> spec) {
        super(spec);
    }

    public static RelativePacketLossSpecification atLeast(RelativePacketLoss value) {
        return new RelativePacketLossSpecification(new GreaterThanOrEqualSpecification<RelativePacketLoss>(
                value));
    }

    public static RelativePacketLossSpecification atMost(RelativePacketLoss value) {
        return new RelativePacketLossSpecification(new LesserThanOrEqualSpecification<RelativePacketLoss>(
                value));
    }

    public static CriterionSpecification<RelativePacketLoss> create(RelativePacketLoss value,
                                                                    FunctionType functionType) {
        return functionType.createSpec(FACTORY, value);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);

        final CriterionTypeEditor criterionTypeEditor = new CriterionTypeEditor(PacketLoss.Type.RELATIVE);
        builder.setCriterionTypeEditor(criterionTypeEditor);

        // Seeded with the current percentage; the "%" label matches the unscaled value the editor
        // holds.
        final DoubleEditor percentageEditor = new DoubleEditor(
                spec.getRightHandObject().getValue().doubleValue(), "%", MAX_VALUE, MIN_VALUE);
        builder.setSpecificationThresholdLevelEditor(percentageEditor);

        // Editor values are read only when create runs, so edits made after setup are captured.
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                return RelativePacketLossSpecification.create(new RelativePacketLoss(
                        percentageEditor.getValue()), optionEditor.getValue());
            }
        });
    }

    @Override
    public double valueAsDouble() {
        // Converts the stored percentage to a fraction, e.g. a threshold of 25 gives 0.25.
        return spec.getRightHandObject().getValue().doubleValue() / 100d;
    }

    @Override
    public double valueAsUnconvertedDouble() {
        // Returns the percentage as stored, e.g. 25 stays 25.0, for callers that need it unscaled.
        return spec.getRightHandObject().getValue().doubleValue();
    }

    @Override
    public String valueAsString() {
        // Double.toString always includes a decimal part, so 25 is shown as 25.0.
        return Double.toString(spec.getRightHandObject().getValue().doubleValue());
    }

    @Override
    public CriterionSpecification<RelativePacketLoss> cloneWithLimitValue(double limitValue) {
        // Any spec that is not at-most becomes at-least; limitValue is passed straight to the new
        // RelativePacketLoss without scaling.
        if (spec instanceof LesserThanOrEqualSpecification) {
            return atMost(new RelativePacketLoss(limitValue));
        }
        return atLeast(new RelativePacketLoss(limitValue));
    }

}
