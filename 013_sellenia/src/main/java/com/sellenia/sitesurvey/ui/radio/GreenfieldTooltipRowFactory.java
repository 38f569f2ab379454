/*
 * Supplies the greenfield row of an access point tooltip. It returns one on/off row from the HT
 * capabilities information element when the measurement has one, and otherwise no rows.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.ie.HtCapInformationElement;

import java.util.Collections;
import java.util.List;

public class GreenfieldTooltipRowFactory implements TooltipRowFactory {
    
    /**
     * Shared instance; the factory holds no state.
     */
    public static final TooltipRowFactory GreenfieldRow = new GreenfieldTooltipRowFactory(); 
    
    @Override
    public List<TooltipRow> create(AccessPointMeasurement accessPoint) {
        // An access point without this element gets no row at all, rather than an "off" row.
        HtCapInformationElement ie = accessPoint.getInformationElement(HtCapInformationElement.class);
        if (ie != null) {
            return Collections.singletonList(new TooltipRow(Messages.getString("GreenfieldTooltipRowFactory.RowTitle"), RadioTooltip.onOffString(ie.isGreenfieldSupported())));
        } else {
            return Collections.emptyList();
        }
    }
}
