/*
 * Wraps an at-most or at-least comparison against an absolute packet count so it can act as a
 * requirement criterion. The static atMost and atLeast methods build instances, and FACTORY
 * forwards to them. create lets a FunctionType choose between them through that factory.
 * setUpBuilder gives a builder editors seeded from the current threshold, plus a factory that
 * reads those editors later. cloneWithLimitValue rebuilds the same comparison direction around a
 * new threshold.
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
import com.sellenia.sitesurvey.model.requirements.CriterionTypeEditor;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.IntegerEditor;
import com.sellenia.sitesurvey.model.requirements.OptionEditor;

public class AbsolutePacketLossSpecification extends
        AbstractCriterionSpecification<AbsolutePacketLoss> {

    /**
     * Lets code that only knows the generic factory contract, such as FunctionType.createSpec,
     * build either comparison without referring to this class directly.
     */
    public static final ComparableSpecificationFactory<AbsolutePacketLossSpecification, AbsolutePacketLoss> FACTORY = new ComparableSpecificationFactory<AbsolutePacketLossSpecification, AbsolutePacketLoss>() {
        @Override
        public AbsolutePacketLossSpecification createAtMost(AbsolutePacketLoss value) {
            return atMost(value);
        }

        @Override
        public AbsolutePacketLossSpecification createAtLeast(AbsolutePacketLoss value) {
            return atLeast(value);
        }
    };

    public static AbsolutePacketLossSpecification atMost(AbsolutePacketLoss value) {
        return new AbsolutePacketLossSpecification(new LesserThanOrEqualSpecification<AbsolutePacketLoss>(value));
    }

    public static AbsolutePacketLossSpecification atLeast(AbsolutePacketLoss value) {
        return new AbsolutePacketLossSpecification(new GreaterThanOrEqualSpecification<AbsolutePacketLoss>(value));
    }

    /**
     * The choice between at-most and at-least is left to the function type, which is given FACTORY
     * and the value.
     */
    public static CriterionSpecification<AbsolutePacketLoss> create(
            AbsolutePacketLoss value, FunctionType functionType) {
        return functionType.createSpec(FACTORY, value);
    }

    public AbsolutePacketLossSpecification(ComparableSpecification<AbsolutePacketLoss> spec) {
        super(spec);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);

        final CriterionTypeEditor criterionTypeEditor = new CriterionTypeEditor(PacketLoss.Type.ABSOLUTE);
        builder.setCriterionTypeEditor(criterionTypeEditor);

        // Seeded with the current threshold truncated to a whole number of packets; no range
        // bounds are passed to this editor.
        final IntegerEditor packetsEditor = new IntegerEditor(
                spec.getRightHandObject().getValue().intValue(),
                Messages.getString("AbsolutePacketLossSpecification.PacketsUnitText"));
        builder.setSpecificationThresholdLevelEditor(packetsEditor);

        // The factory reads both editors only when create is called, so the new specification
        // reflects whatever was edited after setup rather than the values at this point.
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                return AbsolutePacketLossSpecification.create(new AbsolutePacketLoss(
                        packetsEditor.getValue()), optionEditor.getValue());
            }
        });
    }

    @Override
    public double valueAsDouble() {
        // The packet count is returned unscaled, unlike the relative loss, so a threshold of 5
        // packets gives 5.0.
        return spec.getRightHandObject().getValue().doubleValue();
    }

    @Override
    public String valueAsString() {
        return Integer.toString(spec.getRightHandObject().getValue().intValue());
    }

    @Override
    public CriterionSpecification<AbsolutePacketLoss> cloneWithLimitValue(double limitValue) {
        // Keeps the current direction: an at-most spec stays at-most, and any other spec becomes
        // at-least. The limit is cast to int, truncating toward zero, so 3.8 yields a threshold of
        // 3 packets.
        if (spec instanceof LesserThanOrEqualSpecification) {
            return atMost(new AbsolutePacketLoss((int) limitValue));
        }
        return atLeast(new AbsolutePacketLoss((int) limitValue));
    }
}
