/*
 * Picks the noise type heatmaps use. When the noise type model has AUTOMATIC selected, the choice
 * comes from the site survey domain noise type. Otherwise the model's own selection is returned.
 * isMeasuredNoiseType tests that resolved value.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.model.requirements.NoiseType;

public class EffectiveNoiseType {

    private final NoiseTypeModel noiseTypeModel;
    private final SiteSurveyDomainNoiseType siteSurveyDomainNoiseType;

    public EffectiveNoiseType(final NoiseTypeModel noiseTypeModel,
                              final SiteSurveyDomainNoiseType siteSurveyDomainNoiseType) {
        this.noiseTypeModel = noiseTypeModel;
        this.siteSurveyDomainNoiseType = siteSurveyDomainNoiseType;
    }

    public NoiseType getNoiseType() {
        if  (noiseTypeModel.isSelected(NoiseType.AUTOMATIC)) {
            return siteSurveyDomainNoiseType.getNoiseType();
        }

        return this.noiseTypeModel.getSelectedNoiseType();
    }

    public boolean isMeasuredNoiseType() {
        // Calling equals on the constant returns false rather than throwing when the resolved type
        // is null.
        return NoiseType.MEASURED.equals(getNoiseType());
    }

    public SiteSurveyDomainNoiseType getSiteSurveyDomainNoiseType() {
        return siteSurveyDomainNoiseType;
    }

}
