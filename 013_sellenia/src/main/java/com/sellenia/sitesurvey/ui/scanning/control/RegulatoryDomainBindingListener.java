/*
 * Copies each regulatory domain pushed by the selection into the observable value the view is
 * bound to. The view's domain value therefore follows the selection without the controller binding
 * it again.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.accesspoint.SimpleObservableValue;
import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

class RegulatoryDomainBindingListener implements PushUpdateListener<RegulatoryDomain> {
    private final SimpleObservableValue<RegulatoryDomain> regulatoryDomainBinding;
    private final ScanChannelController controller;

    RegulatoryDomainBindingListener(ScanChannelController controller,
                                    SimpleObservableValue<RegulatoryDomain> regulatoryDomainBinding) {
        this.controller = controller;
        this.regulatoryDomainBinding = regulatoryDomainBinding;
    }

    @Override
    public void updated(RegulatoryDomain updated) {
        regulatoryDomainBinding.setValue(updated);
    }
}
