package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareUpdateListener;

/**
 * Passes updates from stateUpdatedAtomically to the wrapped listener. The type argument is not
 * stored.
 */
class SiteSurveyDomainNoiseType$1 extends AtomicAwareUpdateListener {

    final UpdateListener updateListener;

    SiteSurveyDomainNoiseType$1(SiteSurveyDomainNoiseType type, UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void stateUpdatedAtomically() {
        updateListener.stateUpdated();
    }
}
