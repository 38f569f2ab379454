/*
 * Maps the NoiseType choices onto a visualization enum option with three values. Each value
 * carries an option name, the NoiseType ordinal and the NoiseType itself. The nested Handler turns
 * the chosen value into the boolean USE_MEASURED_NOISE_INTERNAL. For difference views it is always
 * true. Otherwise it comes from the chosen noise type or, for AUTOMATIC, from the type the domain
 * reports for the active map. values and valueOf give typed access to the array kept by the base
 * class.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

import java.util.ArrayList;
import java.util.List;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableBooleanType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public class NoiseTypeEnumType extends VisualizationVariableEnumType {

    /**
     * Each ordinal is read from NoiseType, so it follows the declaration order of that enum's
     * constants.
     */
    public static final NoiseTypeEnumType.NoiseTypeEnumTypeValue MEASURED = new NoiseTypeEnumType.NoiseTypeEnumTypeValue("measured", NoiseType.MEASURED.ordinal(), NoiseType.MEASURED);
    public static final NoiseTypeEnumType.NoiseTypeEnumTypeValue CO_CHANNEL_INTERFERENCE = new NoiseTypeEnumType.NoiseTypeEnumTypeValue("simulated", NoiseType.CO_CHANNEL_INTERFERENCE.ordinal(), NoiseType.CO_CHANNEL_INTERFERENCE);
    public static final NoiseTypeEnumType.NoiseTypeEnumTypeValue AUTOMATIC = new NoiseTypeEnumType.NoiseTypeEnumTypeValue("automatic", NoiseType.AUTOMATIC.ordinal(), NoiseType.AUTOMATIC);

    public NoiseTypeEnumType() {
        super(new EnumTypeValue[]{ MEASURED, CO_CHANNEL_INTERFERENCE, AUTOMATIC });
    }

    /**
     * Builds a typed copy of the base class's values array, casting each entry. The cast holds
     * because the constructor passes only NoiseTypeEnumTypeValue instances.
     */
    public NoiseTypeEnumType.NoiseTypeEnumTypeValue[] values() {
        List<NoiseTypeEnumType.NoiseTypeEnumTypeValue> list = new ArrayList<>();
        for (EnumTypeValue enumTypeValue: values) {
            list.add((NoiseTypeEnumType.NoiseTypeEnumTypeValue) enumTypeValue);
        }
        return list.toArray(new NoiseTypeEnumType.NoiseTypeEnumTypeValue[0]);
    }

    /**
     * A linear search by the wrapped NoiseType that returns the first match, or null when no value
     * wraps the given type.
     */
    public NoiseTypeEnumType.NoiseTypeEnumTypeValue valueOf(NoiseType type) {
        for (NoiseTypeEnumType.NoiseTypeEnumTypeValue noiseTypeEnumTypeValue: values()) {
            if (noiseTypeEnumTypeValue.get().equals(type)) {
                return noiseTypeEnumTypeValue;
            }
        }
        return null;
    }

    public static class Handler implements ApplicationVariableHandler {
        @Override
        public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
                              HeatmapInputProvider provider, VisualizationUpdaterConfiguration configuration,
                              VisualizationViewAsType viewAs) {

            // Difference views force measured noise, whatever value was chosen.
            if (viewAs.isDifference()) {
                configuration.configure(VisualizationVariables.USE_MEASURED_NOISE_INTERNAL,
                        new VisualizationVariableBooleanType.BooleanTypeValue(true));
            } else {
                // The cast assumes the value came from this type; any other value class throws
                // ClassCastException.
                NoiseTypeEnumType.NoiseTypeEnumTypeValue nettv = (NoiseTypeEnumType.NoiseTypeEnumTypeValue) value;
                // AUTOMATIC is resolved through the domain's noise type for the provider's active
                // map. For example, a map whose domain reports MEASURED yields true.
                if (nettv.get().equals(NoiseType.AUTOMATIC)) {
                    configuration.configure(VisualizationVariables.USE_MEASURED_NOISE_INTERNAL,
                            new VisualizationVariableBooleanType.BooleanTypeValue(
                                    shouldUseMeasuredNoise(
                                            SiteSurveyDomainNoiseType.getNoiseType(provider.getDomain(), provider.getActiveMap()))));
                } else {
                    configuration.configure(VisualizationVariables.USE_MEASURED_NOISE_INTERNAL,
                            new VisualizationVariableBooleanType.BooleanTypeValue(shouldUseMeasuredNoise(nettv.get())));
                }
            }

        }

        /**
         * Only MEASURED gives true. CO_CHANNEL_INTERFERENCE and every other type, AUTOMATIC
         * included, give false, and a null type throws NullPointerException.
         */
        private boolean shouldUseMeasuredNoise(NoiseType nt) {
            if (nt.equals(NoiseType.MEASURED)) {
                return true;
            } else if (nt.equals(NoiseType.CO_CHANNEL_INTERFERENCE)) {
                return false;
            } else {
                // Automatic...
                return false;
            }
        }
    }

    public static class NoiseTypeEnumTypeValue extends EnumTypeValue<NoiseType> {

        public NoiseTypeEnumTypeValue(String visuOptionName, int ordinal, NoiseType noiseType) {
            super(visuOptionName, ordinal, noiseType);
        }
    }
}
