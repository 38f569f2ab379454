/*
 * Measurement-list function with the type name bluetooth_coverage, parameterised by a minimum
 * signal power. For each analysed sample and frequency band it returns the integer from the
 * analysis' getNumberOfAccessPoints, computed with the stored power limit. setUpBuilder adds a dBm
 * editor to the builder after the superclass setup and registers a factory that builds a new
 * instance from the edited value. parameters exposes the limit as a single signal_strength,
 * at_least parameter.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "HE", justification = "proper hashCode is inherited")
public class BluetoothCoverageFunction extends AbstractMeasurementListFunction<Integer> {

    /**
     * Type identifier returned by getType, kept apart from the localised display names passed to
     * the superclass.
     */
    public static final String BLUETOOTH_COVERAGE_FUNCTION_NAME = "bluetooth_coverage";
    private final Power limitPower;

    /**
     * Editor bounds in dBm: the limit can be set from -100 up to 0.
     */
    private static final Optional<Double> MAX_VALUE = Optional.of(0.0);
    private static final Optional<Double> MIN_VALUE = Optional.of(-100.0);

    public BluetoothCoverageFunction(Power minimumPowerLimit) {
        super(Messages.getString("BluetoothCoverageFunction.name"), Messages.getString("BluetoothCoverageFunction.nameShort"), FailReason.BLUETOOH_COVERAGE);
        limitPower = minimumPowerLimit;
    }

    @Override
    public String parameterDescription() {
        String parameterFormat = Messages.getString("BluetoothCoverageFunction.parameterFormat"); //$NON-NLS-1$
        // The Power object is inserted by MessageFormat, so its text comes from Power's toString.
        return MessageFormat.format(parameterFormat, new Object[] { limitPower });
    }

    @Override
    public String parameterPrefix() {
        return Messages.getString("BluetoothCoverageFunction.parameterPrefix");
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);
        // The editor starts at the current limit in dBm; MAX_VALUE is passed before MIN_VALUE.
        final DoubleEditor parameterEditor = new DoubleEditor(limitPower.dBmValue(), "dBm", MAX_VALUE, MIN_VALUE);
        builder.setParameterEditor(parameterEditor);

        builder.setFunctionFactory(new MeasurementListFunctionFactory() {

            @Override
            public MeasurementListFunction<?> create() {
                // The edited dBm number is turned back into a Power only when create runs, so the
                // latest edit is used.
                Power powerLimit = Power.dBm(parameterEditor.getValue());
                return new BluetoothCoverageFunction(powerLimit);
            }
        });

    }

    @Override
    public Integer valueFrom(RequirementMeasurementsAnalysis sample,
            FrequencyBand frequencyBand) {
        // Delegates to the analysis with the stored limit and the given band; the counting itself
        // is done by RequirementMeasurementsAnalysis.
        return sample.getNumberOfAccessPoints(limitPower, frequencyBand);
    }

    @Override
    public String getType() {
        return BLUETOOTH_COVERAGE_FUNCTION_NAME;
    }

    @Override
    public Iterator<Parameter> parameters() {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(createSignalStrengthParameter());
        return parameters.iterator();
    }

    private Parameter createSignalStrengthParameter() {
        // The text value is cast to int and so truncated toward zero, e.g. -67.8 dBm becomes
        // "-67", while the numeric value keeps -67.8.
        String value = Integer.toString((int)limitPower.dBmValue());
        return new Parameter("signal_strength", "at_least", value, limitPower.dBmValue());
    }

    @Override
    public boolean isApplicable(RequirementMeasurementsAnalysis analysis) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // The cast below depends on the superclass equals having already rejected other classes;
        // equal instances must also have equal power limits.
        if (!super.equals(obj)) {
            return false;
        }
        final BluetoothCoverageFunction that = (BluetoothCoverageFunction) obj;
        return that.limitPower.equals(limitPower);
    }

    public double getPowerLimitDBm() {
        return limitPower.dBmValue();
    }
}
