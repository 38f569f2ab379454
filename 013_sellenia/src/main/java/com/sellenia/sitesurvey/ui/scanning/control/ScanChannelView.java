/*
 * The contract for the scan-channel panel. Callers supply the models for each band's quick options
 * and channel tables plus the regulatory domain, and they register apply and cancel callbacks.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.accesspoint.SimpleObservableValue;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;
import com.sellenia.sitesurvey.model.BaseObservableGroup;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javax.swing.JComponent;

public interface ScanChannelView {

    JComponent getComponent();

    /**
     * The lower band takes a single choice, while the upper band takes a group in which any number
     * of options can be chosen.
     */
    void setLowerBandQuickOptions(ObjectSelection<NamedChannelSet> selection);

    void setUpperbandQuickOptions(BaseObservableGroup<NamedChannelSet> options);

    void setLowerBandChannels(ObservableList<ChannelRow> channels);

    void setUpperBandChannels(ObservableList<ChannelRow> channels);

    /**
     * Registers a callback that runs when the user applies, and onCancel does the same for cancel.
     */
    void onApply(UpdateListener listener);

    void onCancel(UpdateListener listener);

    void setSummary(String summary);

    void setApplyEnabled(boolean enabled);

    void setRegulatoryDomain(SimpleObservableValue<RegulatoryDomain> regulatoryDomain);

}
