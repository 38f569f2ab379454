/*
 * Rebuilds the dialog's state for a newly selected regulatory domain. It first disposes and
 * replaces both bands' quick-option bindings, storing the new disposables back on the controller.
 * It then reloads each band's rows with that band's allowed channels, ticking those the current
 * scanner already uses.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

class RegulatoryDomainChangeListener implements PushUpdateListener<RegulatoryDomain> {
    private final ScanChannelView view;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final ScanChannelController controller;

    RegulatoryDomainChangeListener(ScanChannelController controller,
                                   ScanChannelView view,
                                   RegulatoryDomainSelection regulatoryDomainSelection) {
        this.controller = controller;
        this.view = view;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
    }

    @Override
    public void updated(RegulatoryDomain updated) {
        // Quick options are rebuilt before the rows change, so the new listeners react to the
        // reload and the disposed ones do not.
        controller.lowerBandDisposable = ScanChannelController.setLowerBandQuickOptions(view, regulatoryDomainSelection.getSelection(),
                controller.lowerBandChannels, controller.lowerBandDisposable);
        controller.upperBandDisposable = ScanChannelController.setUpperBandQuickOptions(view, regulatoryDomainSelection.getSelection(),
                controller.upperBandChannels, controller.upperBandDisposable);
        // Ticks come from the scanner, not from the current rows, so unapplied edits are dropped;
        // a scanner channel the new domain does not allow gets no row.
        final ChannelSet channels = controller.currentScanner.getChannels();
        final ChannelSet lowerBand = ScanChannelController.LOWER_BAND.keep(regulatoryDomainSelection.getSelection().getAllowedChannels());
        ScanChannelController.update(controller.lowerBandChannels, lowerBand.keep(channels), lowerBand);
        final ChannelSet upperBand = ScanChannelController.UPPER_BAND.keep(regulatoryDomainSelection.getSelection().getAllowedChannels());
        ScanChannelController.update(controller.upperBandChannels, upperBand.keep(channels), upperBand);
    }
}
