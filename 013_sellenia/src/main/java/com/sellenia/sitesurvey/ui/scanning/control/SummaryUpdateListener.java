/*
 * Attached to both band row lists. After any row change, it recomputes the summary text from the
 * current domain and the current scanner's wait time. It then enables apply only while at least
 * one channel is ticked.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

class SummaryUpdateListener implements UpdateListener {

    private final ScanChannelView view;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final ScanChannelController controller;

    SummaryUpdateListener(ScanChannelController controller,
                          final ScanChannelView view,
                          RegulatoryDomainSelection regulatoryDomainSelection) {
        this.controller = controller;
        this.view = view;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
    }

    @Override
    public void stateUpdated() {
        // The wait time is read through the controller on every event, so it reflects whichever
        // scanner start set most recently.
        ScanChannelController.updateSummary(view, regulatoryDomainSelection.getSelection(), controller.currentScanner.getChannelWaitTime(),
                controller.lowerBandChannels, controller.upperBandChannels);
        ScanChannelController.updateApplyState(view, controller.lowerBandChannels, controller.upperBandChannels);
    }
    
}
