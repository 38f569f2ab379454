/*
 * A measurement-list function that, for a frequency band, asks the requirement analysis how many
 * access points meet a power limit. setUpBuilder extends the base editors with a dBm parameter
 * editor and registers a factory that builds a new function from it. parameters exports the limit
 * as a single signal_strength parameter. equals adds the limit to the superclass comparison.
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
public class NumberOfAccessPointsFunction extends AbstractMeasurementListFunction<Integer> {

    public static final String PARAMETER_PREFIX = Messages.getString("NumberOfAccessPointsFunction.parameterPrefix");
    public static final String FUNCTION_UI_NAME = Messages.getString("NumberOfAccessPointsFunction.name");
    public static final String NUMBER_OF_ACCESS_POINTS_FUNCTION_NAME = "number_of_access_points";
    /**
     * The power limit passed to getNumberOfAccessPoints; it also takes part in equals.
     */
    private final Power limitPower;

    /**
     * Parameter editor bounds from -100 to 0 dBm; the editor takes maximum first, then minimum.
     */
    private static final Optional<Double> MAX_VALUE = Optional.of(0.0);
    private static final Optional<Double> MIN_VALUE = Optional.of(-100.0);

    public NumberOfAccessPointsFunction(Power minimumPowerLimit) {
        super(FUNCTION_UI_NAME, Messages.getString("NumberOfAccessPointsFunction.nameShort"), FailReason.NUMBER_OF_ACCESSPOINTS);
        this.limitPower = minimumPowerLimit;
    }

    @Override
    public String parameterDescription() {
        String parameterFormat = Messages.getString("NumberOfAccessPointsFunction.parameterFormat");
        // MessageFormat inserts the limit using its string form at placeholder {0} of the
        // localized pattern.
        return MessageFormat.format(parameterFormat, this.limitPower);
    }

    @Override
    public String parameterPrefix() {
        return PARAMETER_PREFIX;
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // The superclass registers its editors first, and this method then adds the power
        // parameter editor.
        super.setUpBuilder(builder);
        DoubleEditor parameterEditor = new DoubleEditor(limitPower.dBmValue(), "dBm", MAX_VALUE, MIN_VALUE);
        builder.setParameterEditor(parameterEditor);

        builder.setFunctionFactory(new MeasurementListFunctionFactory() {

            @Override
            public MeasurementListFunction<?> create() {
                // The editor is read at create time, so an entry of -67.0 produces a function with
                // a -67 dBm limit.
                Power powerLimit = Power.dBm(parameterEditor.getValue());
                return new NumberOfAccessPointsFunction(powerLimit);
            }
        });
    }

    @Override
    public Integer valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        return sample.getNumberOfAccessPoints(limitPower, frequencyBand);
    }

    @Override
    public String getType() {
        return NUMBER_OF_ACCESS_POINTS_FUNCTION_NAME;
    }

    @Override
    public Iterator<Parameter> parameters() {
        // A fresh list is built on each call and holds exactly one parameter.
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(createSignalStrengthParameter());
        return parameters.iterator();
    }

    private Parameter createSignalStrengthParameter() {
        // The int cast truncates toward zero, so -67.5 dBm gives the string "-67", while the exact
        // double is passed alongside it.
        String value = Integer.toString((int) limitPower.dBmValue());
        return new Parameter("signal_strength", "at_least", value, limitPower.dBmValue());
    }

    @Override
    public boolean equals(Object o) {
        // The cast relies on super.equals having accepted o; the limits are then compared with
        // Power.equals.
        if (!super.equals(o)) {
            return false;
        }
        NumberOfAccessPointsFunction that = (NumberOfAccessPointsFunction) o;
        return that.limitPower.equals(this.limitPower);
    }

    public double getPowerLimitDBm() {
        return limitPower.dBmValue();
    }

    @Override
    public boolean isOffsetRelated() {
        return true;
    }
}
