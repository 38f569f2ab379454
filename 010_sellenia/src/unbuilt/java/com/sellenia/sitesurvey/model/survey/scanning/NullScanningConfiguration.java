/*
 * Stands for an unknown scanning configuration: it passes zero, an empty channel set, an empty set
 * and the default regulatory domain to the parent, and reports itself unknown.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Collections;

public class NullScanningConfiguration extends ScanningConfiguration {

    public static final ScanningConfiguration INSTANCE = new NullScanningConfiguration();


    public NullScanningConfiguration() {
        super(0, ChannelSet.EMPTY, Collections.emptySet(),
            RegulatoryDomain.defaultDomain());
    }

    @Override
    public boolean isUnknown() {
        return true;
    }
}
