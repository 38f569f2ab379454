package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputMode;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.Iterator;

/**
 * Updates the mode incrementally on survey add and remove. It mirrors the data rate listener but
 * checks for throughput sessions.
 */
class SiteSurveyDomainAutomaticThroughputModeController$2 extends BaseRepositoryListener<Survey> {

    final ActiveMapSelection activeMapSelection;
    final SiteSurveyDomainAutomaticThroughputModeController controller;

    SiteSurveyDomainAutomaticThroughputModeController$2(SiteSurveyDomainAutomaticThroughputModeController controller, ActiveMapSelection activeMapSelection) {
        this.controller = controller;
        this.activeMapSelection = activeMapSelection;
    }

    @Override
    public void elementAdded(Survey survey) {
        // An added survey can only switch the mode to MEASURED.
        if (controller.automaticThroughputModeProperty.get() == ThroughputMode.MEASURED) {
            return;
        }
        
        Map activeMap = activeMapSelection.getSelectedObject();
        if (!survey.isOnMap(activeMap)) {
            return;
        }

        Iterator<?> i = survey.getRecording().throughputSessionIterator();
        if (i.hasNext()) {
            controller.automaticThroughputModeProperty.set(ThroughputMode.MEASURED);
        }
    }

    @Override
    public void elementRemoved(Survey survey) {
        // A removal can only switch the mode back to SIMULATED, so there is nothing to undo here.
        if (controller.automaticThroughputModeProperty.get() == ThroughputMode.SIMULATED) {
            return;
        }

        Map activeMap = activeMapSelection.getSelectedObject();
        if (!survey.isOnMap(activeMap)) {
            return;
        }

        // Only a removed survey with sessions could have caused MEASURED. Other surveys may still
        // have sessions, so a rescan decides.
        if (survey.getRecording().throughputSessionIterator().hasNext()) {
            controller.revalidate();
        }
    }
}
