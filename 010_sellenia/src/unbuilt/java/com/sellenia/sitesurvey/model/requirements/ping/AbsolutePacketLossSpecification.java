/*
 * Wraps an at-most or at-least comparison against an absolute packet loss threshold, counted in
 * packets, as a criterion specification. The static atMost and atLeast methods build the two
 * forms, and FACTORY exposes them so a FunctionType can choose between them in create.
 * setUpBuilder puts editors for the comparison kind and the packet count into a criterion builder.
 * The builder's factory later rebuilds a specification from the edited values.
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
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.IntegerEditor;
import com.sellenia.sitesurvey.model.requirements.OptionEditor;

public class AbsolutePacketLossSpecification extends AbstractCriterionSpecification<AbsolutePacketLoss> {

    /**
     * Lets FunctionType.createSpec pick the comparison without knowing this class; each method
     * just forwards to the matching static builder.
     */
    public static final ComparableSpecificationFactory<AbsolutePacketLossSpecification, AbsolutePacketLoss>
            FACTORY = new ComparableSpecificationFactory<AbsolutePacketLossSpecification, AbsolutePacketLoss>() {
        @Override
        public AbsolutePacketLossSpecification createAtMost(AbsolutePacketLoss t) {
            return atMost(t);
        }

        @Override
        public AbsolutePacketLossSpecification createAtLeast(AbsolutePacketLoss t) {
            return atLeast(t);
        }
    };

    public static AbsolutePacketLossSpecification atMost(AbsolutePacketLoss value) {
        // Wraps a less-than-or-equal comparison that has the given value as its right-hand side.
        return new AbsolutePacketLossSpecification(
                new LesserThanOrEqualSpecification<>(value));
    }

    public static AbsolutePacketLossSpecification atLeast(AbsolutePacketLoss value) {
        return new AbsolutePacketLossSpecification(
                new GreaterThanOrEqualSpecification<>(value));
    }

    public static CriterionSpecification<AbsolutePacketLoss> create(AbsolutePacketLoss value, FunctionType specificationType) {
        // The function type decides which factory method runs, so the same value yields either an
        // at-most or an at-least specification.
        return specificationType.createSpec(FACTORY, value);
    }

    public AbsolutePacketLossSpecification(ComparableSpecification<AbsolutePacketLoss> spec) {
        super(spec);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // The option editor starts at this specification's current function type, so editing
        // begins from the existing comparison kind.
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);
        // Marks the criterion as absolute packet loss, as opposed to the relative,
        // percentage-based kind.
        CriterionTypeEditor criterionTypeEditor = new CriterionTypeEditor(PacketLoss.Type.ABSOLUTE);
        builder.setCriterionTypeEditor(criterionTypeEditor);
        // The packet count editor is seeded with the current threshold converted with intValue.
        final IntegerEditor packetsEditor = new IntegerEditor(spec.getRightHandObject().getValue().intValue(),
                Messages.getString("AbsolutePacketLossSpecification.PacketsUnitText"));
        builder.setSpecificationThresholdLevelEditor(packetsEditor);
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                // Both editors are read only when create is called, so the new specification
                // reflects their values at that moment rather than at setup. The cast expects the
                // option editor to hold a FunctionType.
                return AbsolutePacketLossSpecification.create(new AbsolutePacketLoss(
                                packetsEditor.getValue()),
                        (FunctionType) optionEditor.getValue());
            }
        });
    }

    @Override
    public double valueAsDouble() {
        // Returns the raw packet count as a double, without the percent-to-fraction scaling of the
        // relative variant.
        return spec.getRightHandObject().getValue().doubleValue();
    }

    @Override
    public String valueAsString() {
        // Shows the threshold as a whole number of packets.
        return Integer.toString(spec.getRightHandObject().getValue().intValue());
    }
}
