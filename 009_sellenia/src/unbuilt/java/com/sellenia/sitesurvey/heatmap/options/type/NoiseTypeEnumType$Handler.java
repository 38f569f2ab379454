package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableBooleanType$BooleanTypeValue;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public class NoiseTypeEnumType$Handler implements ApplicationVariableHandler {
    @Override
    public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
                          HeatmapInputProvider provider, VisualizationUpdaterConfiguration configuration,
                          VisualizationViewAsType viewAs) {

        // Difference views always use measured noise, whatever the selected value; the value is
        // not read in that case.
        if (viewAs.isDifference()) {
            configuration.configure(VisualizationVariables.USE_MEASURED_NOISE_INTERNAL,
                    new VisualizationVariableBooleanType$BooleanTypeValue(true));
        } else {
            NoiseTypeEnumType$NoiseTypeEnumTypeValue nettv = (NoiseTypeEnumType$NoiseTypeEnumTypeValue) value;
            // AUTOMATIC is resolved from the domain's noise type for the active map before
            // choosing.
            if (nettv.get().equals(NoiseType.AUTOMATIC)) {
                configuration.configure(VisualizationVariables.USE_MEASURED_NOISE_INTERNAL,
                        new VisualizationVariableBooleanType$BooleanTypeValue(
                                shouldUseMeasuredNoise(
                                        SiteSurveyDomainNoiseType.getNoiseType(provider.getDomain(), provider.getActiveMap()))));
            } else {
                configuration.configure(VisualizationVariables.USE_MEASURED_NOISE_INTERNAL,
                        new VisualizationVariableBooleanType$BooleanTypeValue(shouldUseMeasuredNoise(nettv.get())));
            }
        }

    }

    /**
     * Only MEASURED gives true. Anything else gives false, including AUTOMATIC if the domain
     * lookup returns it, so AUTOMATIC ends up as co-channel interference. A null type throws.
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
