/*
 * Single placeholder ScanningConfiguration built with 0, an empty channel set, an empty set and
 * the default regulatory domain, and it reports itself as unknown. getInstance creates it on first
 * use under a class-wide lock.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Collections;

public class NullScanningConfiguration extends ScanningConfiguration {

    private static volatile NullScanningConfiguration instance;

    public static ScanningConfiguration getInstance() {
        // Every call takes the lock, and only the first call creates the instance.
        synchronized (NullScanningConfiguration.class) {
            if (instance == null) {
                instance = new NullScanningConfiguration();
            }
        }
        return instance;
    }

    private NullScanningConfiguration() {
        super(0, ChannelSet.EMPTY, Collections.emptySet(), RegulatoryDomain.defaultDomain());
    }

    @Override
    public boolean isUnknown() {
        return true;
    }

}
