/*
 * Produces the single tooltip row that says whether a short guard interval is in use on an access
 * point. It returns no rows when the measurement carries neither an HT nor a VHT capability
 * element. Otherwise it gets the guard interval mode from the capability helper, using the band,
 * the element lookup and the channel bandwidth, and shows its short-GI flag as on/off text.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.core.wifi.ie.generic.HtCapInformationElement;
import com.sellenia.core.wifi.ie.generic.VhtCapInformationElement;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.ie.helper.CapabilityInformationElementHelper;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;

import java.util.Collections;
import java.util.List;

public class SgiTooltipRowFactory implements TooltipRowFactory {

    /**
     * The factory holds no state, so this one instance can be shared.
     */
    public static final TooltipRowFactory SgiRow = new SgiTooltipRowFactory();

    @Override
    public List<TooltipRow> create(AccessPointMeasurement apMeasurement) {
        VhtCapInformationElement vhtCap = apMeasurement.getInformationElement(VhtCapInformationElement.class);
        HtCapInformationElement htCap = apMeasurement.getInformationElement(HtCapInformationElement.class);
        
        // Either element alone is enough to produce a row; only when both are absent is the list
        // empty.
        if (htCap == null && vhtCap == null) {
            return Collections.emptyList();
        }
        
        GuardIntervalMode giMode = CapabilityInformationElementHelper.getGIMode(
                apMeasurement.getWlanBand(),
                apMeasurement.getIELookup(),
                apMeasurement.getChannel().getBandwidth());
        
        return Collections.singletonList(
                new TooltipRow(
                        Messages.getString("SgiTooltipRowFactory.RowTitle"),
                        RadioTooltip.onOffString(giMode.isShortGI())
                ));
    }
}
