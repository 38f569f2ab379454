/*
 * Produces one tooltip row telling whether the access point's HT capabilities element advertises
 * greenfield support, formatted through RadioTooltip.onOffString; a measurement without that
 * element yields no row.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.core.wifi.ie.generic.HtCapInformationElement;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

import java.util.Collections;
import java.util.List;

public class GreenfieldTooltipRowFactory implements TooltipRowFactory {

    public static final TooltipRowFactory GreenfieldRow = new GreenfieldTooltipRowFactory();

    @Override
    public List<TooltipRow> create(AccessPointMeasurement accessPointMeasurement) {
        HtCapInformationElement htCapIe = accessPointMeasurement.getInformationElement(HtCapInformationElement.class);

        // A null result means the measurement carries no HT capabilities element, so the row is
        // left out rather than shown as off.
        if (htCapIe != null) {
            return Collections.singletonList(new TooltipRow(Messages.getString("GreenfieldTooltipRowFactory.RowTitle"),
                    RadioTooltip.onOffString(htCapIe.isGreenfieldSupported())));
        }
        else {
            return Collections.emptyList();
        }
    }
}
