/*
 * Resolves which noise type applies: with AUTOMATIC selected in the model, the type comes from the
 * site survey domain; otherwise the model's explicit selection is returned.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.model.requirements.NoiseType;

public class EffectiveNoiseType {
    private final NoiseTypeModel noiseTypeModel;
    private final SiteSurveyDomainNoiseType siteSurveyDomainNoiseType;

    public EffectiveNoiseType(NoiseTypeModel noiseTypeModel, SiteSurveyDomainNoiseType siteSurveyDomainNoiseType) {
        this.noiseTypeModel = noiseTypeModel;
        this.siteSurveyDomainNoiseType = siteSurveyDomainNoiseType;
    }

    public NoiseType getNoiseType() {
        // Checked on every call, so switching the model to or from AUTOMATIC takes effect on the
        // next call.
        if (this.noiseTypeModel.isSelected(NoiseType.AUTOMATIC)) {
            return this.siteSurveyDomainNoiseType.getNoiseType();
        }
        return this.noiseTypeModel.getSelectedNoiseType();
    }
    
    public SiteSurveyDomainNoiseType getSiteSurveyDomainNoiseType() {
        return this.siteSurveyDomainNoiseType;
    }
}
