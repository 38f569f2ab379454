/*
 * Base for grouping logics: it holds the internal name and the display name, and offers helpers
 * that compare two access point measurements.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.ChannelSet;

public abstract class AbstractGroupingLogic implements GroupingLogic {

    protected final String name;
    private final String displayName;

    public AbstractGroupingLogic(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * A channel number of 0 on either side counts as the same band, so channel 0 against any
     * channel gives true; otherwise both channels must lie inside ChannelSet.BG_CHANNELS or both
     * outside it.
     */
    protected boolean inSameRadioBand(AccessPointMeasurement m1, AccessPointMeasurement m2) {
        if (m1.getChannel().getNumber() == 0 || m2.getChannel().getNumber() == 0) {
            return true;
        } else {
            boolean m1InBGBand = ChannelSet.BG_CHANNELS.contains(m1.getChannel());
            boolean m2InBGBand = ChannelSet.BG_CHANNELS.contains(m2.getChannel());
            return m1InBGBand == m2InBGBand;
        }
    }
    
    protected boolean isMeasurementFrozen(AccessPointMeasurement m) {
        return m.isFrozen();
    }

}
