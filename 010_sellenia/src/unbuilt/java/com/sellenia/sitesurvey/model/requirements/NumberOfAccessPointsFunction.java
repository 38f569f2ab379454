/*
 * Counts the access points whose signal reaches a minimum power, as a measurement-list function
 * with a single parameter: the limit in dBm. The limit is kept both as a Power and inside a
 * greater-than-or-equal specification that compares powers through a PowerDbmTransformer, and
 * valueFrom hands that specification to the sample. setUpBuilder exposes the limit in a
 * DoubleEditor and installs a factory that builds a new function from the edited value. equals
 * extends the superclass comparison with the limit, so two instances that differ only in threshold
 * are not equal.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;
import com.sellenia.survey.physics.Power;
import com.sellenia.visualization.VisualizationVariables;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value="HE", justification="proper hashCode is inherited")
public class NumberOfAccessPointsFunction extends AbstractMeasurementListFunction<Integer> {

    /**
     * The type key returned by getType, used to identify this function.
     */
    public static final String NUMBER_OF_ACCESS_POINTS_FUNCTION_NAME = "number_of_access_points"; //$NON-NLS-1$

    private final GreaterThanOrEqualSpecification<Power> specification;
    private final Power limitPower;

    public NumberOfAccessPointsFunction(Power minimumPowerLimit) {
        super(Messages.getString("NumberOfAccessPointsFunction.name"),
                VisualizationVariables.FailReason.NUMBER_OF_ACCESSPOINTS);
        // The specification and limitPower hold the same threshold; parameterDescription,
        // parameters and equals read limitPower, while valueFrom uses the specification.
        specification = new GreaterThanOrEqualSpecification<>(minimumPowerLimit, new PowerDbmTransformer());
        limitPower = minimumPowerLimit;
    }

    @Override
    public String parameterDescription() {
        String parameterFormat = Messages.getString("NumberOfAccessPointsFunction.parameterFormat");
        // The localized format's placeholder is filled with limitPower as MessageFormat formats
        // that object.
        return MessageFormat.format(parameterFormat, limitPower);
    }

    @Override
    public String parameterPrefix() {
        return Messages.getString("NumberOfAccessPointsFunction.parameterPrefix");
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);
        // The editor starts at the current limit in dBm, with a "dBm" unit label.
        DoubleEditor parameterEditor = new DoubleEditor(specification.getRightHandObject().dBmValue(), "dBm");
        builder.setParameterEditor(parameterEditor);
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                // The editor is read when create runs, not at setup, so the last edit wins. For
                // example, an edited value of -67.0 gives Power.dBm(-67.0) and a new function with
                // that limit.
                Power powerLimit = Power.dBm(parameterEditor.getValue());
                return new NumberOfAccessPointsFunction(powerLimit);
            }
        });
    }

    @Override
    public Integer valueFrom(RequirementMeasurementsAnalysis sample) {
        return sample.getNumberOfAccessPoints(specification);
    }

    @Override
    public String getType() {
        return NUMBER_OF_ACCESS_POINTS_FUNCTION_NAME;
    }

    @Override
    public Iterator<Parameter> parameters() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(createSignalStrengthParameter());
        return parameters.iterator();
    }

    private Parameter createSignalStrengthParameter() {
        // The cast truncates toward zero, so -67.9 dBm becomes "-67" in the text value, while the
        // fourth argument keeps the full -67.9.
        final String value = Integer.toString((int) limitPower.dBmValue());
        return new Parameter("signal_strength", "at_least", value, limitPower.dBmValue());
    }

    @Override
    public boolean equals(Object obj) {
        // This class is equal if its super is equal
        if (!super.equals(obj)) {
            return false;
        }

        // Check that the power limits are the same
        NumberOfAccessPointsFunction that = (NumberOfAccessPointsFunction) obj;
        // Reached only once the superclass fields match; the limits are then compared with
        // Power.equals.
        return that.limitPower.equals(limitPower);
    }

    public double getPowerLimitDBm() {
        return limitPower.dBmValue();
    }


}
