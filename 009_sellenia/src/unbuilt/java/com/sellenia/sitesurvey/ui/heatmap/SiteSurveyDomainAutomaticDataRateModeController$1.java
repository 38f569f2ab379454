package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateMode;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.Iterator;

/**
 * Keeps the mode current as surveys are added or removed, without rescanning every survey on each
 * event.
 */
class SiteSurveyDomainAutomaticDataRateModeController$1 extends BaseRepositoryListener<Survey> {

    final ActiveMapSelection activeMapSelection;
    final SiteSurveyDomainAutomaticDataRateModeController controller;

    SiteSurveyDomainAutomaticDataRateModeController$1(SiteSurveyDomainAutomaticDataRateModeController controller, ActiveMapSelection activeMapSelection) {
        this.controller = controller;
        this.activeMapSelection = activeMapSelection;
    }

    @Override
    public void elementAdded(Survey survey) {
        // Adding a survey can only move the mode toward MEASURED, so there is nothing to do once
        // it is already MEASURED.
        if (controller.automaticDataRateModeProperty.get() == DataRateMode.MEASURED) {
            return;
        }
        
        Map activeMap = activeMapSelection.getSelectedObject();
        if (!survey.isOnMap(activeMap)) {
            return;
        }

        Iterator<AssociationInterval> i = survey.getRecording().associationIntervalIterator();
        while (i.hasNext()) {
            AssociationInterval interval = i.next();
            if (interval.getAssociation().getRxDataRate().isKnown()) {
                controller.automaticDataRateModeProperty.set(DataRateMode.MEASURED);
                return;
            }
        }
    }

    @Override
    public void elementRemoved(Survey survey) {
        // Removing a survey can only move the mode toward SIMULATED.
        if (controller.automaticDataRateModeProperty.get() == DataRateMode.SIMULATED) {
            return;
        }

        Map activeMap = activeMapSelection.getSelectedObject();
        if (!survey.isOnMap(activeMap)) {
            return;
        }

        // Only a removed survey that had a known rate could have caused MEASURED. Other surveys on
        // the map may still have one, so a full rescan decides.
        Iterator<AssociationInterval> i = survey.getRecording().associationIntervalIterator();
        while (i.hasNext()) {
            if (i.next().getAssociation().getRxDataRate().isKnown()) {
                controller.revalidate();
                return;
            }
        }
    }
}
