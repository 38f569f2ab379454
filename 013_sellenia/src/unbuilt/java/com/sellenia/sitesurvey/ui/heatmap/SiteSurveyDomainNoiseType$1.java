package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareUpdateListener;

/**
 * Passes stateUpdatedAtomically to the wrapped listener. AtomicAwareUpdateListener decides when
 * that happens relative to atomic operations.
 */
class SiteSurveyDomainNoiseType$1 extends AtomicAwareUpdateListener {

    SiteSurveyDomainNoiseType$1(SiteSurveyDomainNoiseType noiseType, UpdateListener updateListener) {
        this.noiseType = noiseType;
        this.updateListener = updateListener;
    }

    final UpdateListener updateListener;

    final SiteSurveyDomainNoiseType noiseType;

    public void stateUpdatedAtomically() {
        this.updateListener.stateUpdated();
    }
}
