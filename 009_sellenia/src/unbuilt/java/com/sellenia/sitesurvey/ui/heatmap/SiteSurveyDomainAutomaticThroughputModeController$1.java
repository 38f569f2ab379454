package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;

/**
 * Forwards every selection update to a full revalidate of the throughput mode.
 */
class SiteSurveyDomainAutomaticThroughputModeController$1 implements UpdateListener {

    final SiteSurveyDomainAutomaticThroughputModeController controller;

    SiteSurveyDomainAutomaticThroughputModeController$1(SiteSurveyDomainAutomaticThroughputModeController controller) {
        this.controller = controller;
    }

    @Override
    public void stateUpdated() {
        controller.revalidate();
    }
}
