/*
 * Wraps an at-most or at-least comparison against a relative packet loss threshold held as a
 * percentage. FACTORY lets a FunctionType pick between atMost and atLeast in create. setUpBuilder
 * puts a comparison-kind editor and a percentage editor into a criterion builder, whose factory
 * rebuilds a specification from their values. valueAsDouble reports the threshold as a fraction,
 * while valueAsString keeps the percentage.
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

public class RelativePacketLossSpecification extends AbstractCriterionSpecification<RelativePacketLoss> {

    /**
     * Each method forwards to the matching static builder, so FunctionType.createSpec can choose
     * the comparison without knowing this class.
     */
    public static final ComparableSpecificationFactory<RelativePacketLossSpecification, RelativePacketLoss>
            FACTORY = new ComparableSpecificationFactory<RelativePacketLossSpecification, RelativePacketLoss>() {
        @Override
        public RelativePacketLossSpecification createAtMost(RelativePacketLoss t) {
            return atMost(t);
        }

        @Override
        public RelativePacketLossSpecification createAtLeast(RelativePacketLoss t) {
            return atLeast(t);
        }
    };

    public RelativePacketLossSpecification(ComparableSpecification<RelativePacketLoss> spec) {
        super(spec);
    }

    public static RelativePacketLossSpecification atLeast(RelativePacketLoss value) {
        return new RelativePacketLossSpecification(new GreaterThanOrEqualSpecification<>(value));
    }

    public static RelativePacketLossSpecification atMost(RelativePacketLoss value) {
        return new RelativePacketLossSpecification(new LesserThanOrEqualSpecification<>(value));
    }

    public static CriterionSpecification<RelativePacketLoss> create(RelativePacketLoss value,
                                                                    FunctionType specificationType) {
        // The function type decides whether the same value becomes an at-most or an at-least
        // specification.
        return specificationType.createSpec(FACTORY, value);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // Starts from the current comparison kind, so the editor opens on the existing setting.
        final OptionEditor optionEditor = new OptionEditor(getFunctionType(), options());
        builder.setSpecificationTypeEditor(optionEditor);
        // Marks the criterion as relative loss, as opposed to the absolute, packet-counted kind.
        CriterionTypeEditor criterionTypeEditor = new CriterionTypeEditor(PacketLoss.Type.RELATIVE);
        builder.setCriterionTypeEditor(criterionTypeEditor);
        // The editor shows and accepts the threshold in percent, matching its unit label, with no
        // scaling applied.
        final DoubleEditor percentageEditor = new DoubleEditor(spec.getRightHandObject().getValue().doubleValue(), "%");
        builder.setSpecificationThresholdLevelEditor(percentageEditor);
        builder.setSpecificationFactory(new CriterionSpecificationFactory() {
            @Override
            public CriterionSpecification<?> create() {
                // The editors are read when create runs, not at setup, so the result uses the
                // latest edited percentage and comparison kind.
                return RelativePacketLossSpecification.create(
                        new RelativePacketLoss(percentageEditor.getValue()),
                        (FunctionType) optionEditor.getValue());
            }
        });
    }

    @Override
    public double valueAsDouble() {
        // Converts percent to a fraction, so a stored threshold of 5 gives 0.05.
        return spec.getRightHandObject().getValue().doubleValue() / 100.0;
    }

    @Override
    public String valueAsString() {
        // Unlike valueAsDouble, this value is not divided, so a stored 5 is shown as 5.0.
        return Double.toString(spec.getRightHandObject().getValue().doubleValue());
    }
}
