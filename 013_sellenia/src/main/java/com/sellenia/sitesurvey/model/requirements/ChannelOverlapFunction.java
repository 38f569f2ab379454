/*
 * Measurement-list function with the type name channel_overlap. For each analysed sample and
 * frequency band it returns the analysis' channel overlap value, computed against a stored minimum
 * power. Display strings are loaded once into static constants from Messages. setUpBuilder adds a
 * dBm editor after the superclass setup and registers a factory that builds a fresh instance from
 * the edited value. The limit is exposed as one signal_strength, at_least parameter, and
 * isOffsetRelated reports true.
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

public class ChannelOverlapFunction extends AbstractMeasurementListFunction<Integer> {
    /**
     * These are resolved from Messages once, at class initialisation, so a later change of locale
     * does not alter them.
     */
    public static final String PARAMETER_PREFIX = Messages.getString("ChannelOverlapFunction.parameterPrefix");
    public static final String FUNCTION_UI_NAME = Messages.getString("ChannelOverlapFunction.name");
    public static final String CHANNEL_OVERLAP_FUNCTION_NAME = "channel_overlap";
    public static final int NO_VALUE = -1;
    
    private final Power limitPower;
    
    /**
     * dBm bounds for the parameter editor, from -100 up to 0.
     */
    private static final Optional<Double> MAX_VALUE = Optional.of(0.0);
    private static final Optional<Double> MIN_VALUE = Optional.of(-100.0);
    
    
    public ChannelOverlapFunction(Power minimumPowerLimit) {
        super(FUNCTION_UI_NAME, Messages.getString("ChannelOverlapFunction.nameShort"), FailReason.CHANNEL_OVERLAP);
        limitPower = minimumPowerLimit;
    }
    
    @Override
    public String parameterDescription() {
        String parameterFormat = Messages.getString("ChannelOverlapFunction.parameterFormat"); //$NON-NLS-1$
        return MessageFormat.format(parameterFormat, new Object[] { limitPower });
    }
    
    @Override
    public String parameterPrefix() {
        return PARAMETER_PREFIX;
    }

    @Override
    public Integer valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        // Delegates to the analysis with the stored power limit; how overlap is computed is up to
        // RequirementMeasurementsAnalysis.
        return sample.getChannelOverlap(limitPower, frequencyBand);
    }
    
    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);
        // The editor starts at the current limit in dBm, with the maximum passed before the
        // minimum.
        final DoubleEditor parameterEditor = new DoubleEditor(limitPower.dBmValue(), "dBm", MAX_VALUE, MIN_VALUE);
        builder.setParameterEditor(parameterEditor);

        builder.setFunctionFactory(new MeasurementListFunctionFactory() {

            @Override
            public MeasurementListFunction<?> create() {
                // The editor value is read when create runs, so the new function reflects the last
                // edit rather than the value at setup.
                Power powerLimit = Power.dBm(parameterEditor.getValue());
                return new ChannelOverlapFunction(powerLimit);
            }
        });
    }
    
    @Override
    public String getType() {
        return CHANNEL_OVERLAP_FUNCTION_NAME;
    }
    
    @Override
    public Iterator<Parameter> parameters() {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(createSignalStrengthParameter());
        return parameters.iterator();
    }

    private Parameter createSignalStrengthParameter() {
        // The integer text truncates toward zero, e.g. -72.5 dBm gives "-72", while the double
        // keeps full precision.
        String value = Integer.toString((int)limitPower.dBmValue());
        return new Parameter("signal_strength", "at_least", value, limitPower.dBmValue());
    }
    
    @Override
    public boolean equals(Object obj) {
        // The cast depends on the superclass equals having already rejected other classes; the
        // power limits are compared after that.
        if (!super.equals(obj)) {
            return false;
        }
        final ChannelOverlapFunction that = (ChannelOverlapFunction) obj;
        return that.limitPower.equals(limitPower);
    }
    
    public double getPowerLimitDBm() {
        return limitPower.dBmValue();
    }
    
    @Override
    public boolean isOffsetRelated() {
        return true;
    }
}
