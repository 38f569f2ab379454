/*
 * Produces the short guard interval row for a measurement's tooltip. Measurements with neither an
 * HT nor a VHT capability element get no row. Otherwise the guard interval mode is derived from
 * the band, the element lookup and the channel bandwidth, and shown as a single on/off row.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.VhtCapInformationElement;
import com.sellenia.wifi.ie.helper.CapabilityInformationElementHelper;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;

import java.util.Collections;
import java.util.List;

public class SgiTooltipRowFactory implements TooltipRowFactory {
	
	public static final TooltipRowFactory SgiRow = new SgiTooltipRowFactory();
	
	@Override
	public List<TooltipRow> create(AccessPointMeasurement measurement) {
		
		VhtCapInformationElement vhtCapIE = measurement.getInformationElement(VhtCapInformationElement.class);
		HtCapInformationElement htCapIE = measurement.getInformationElement(HtCapInformationElement.class);
		
		// An empty list rather than null, so callers can append rows without checking.
		if (htCapIE == null && vhtCapIE == null) {
			return Collections.emptyList();
		}
				
		// The mode depends on band and bandwidth as well as the capability elements, so these
		// values are passed alongside the element lookup.
		GuardIntervalMode giMode = CapabilityInformationElementHelper.getGIMode(measurement.getWlanBand(), measurement.getIELookup(),
				measurement.getChannel().getBandwidth());
		return Collections.singletonList(new TooltipRow(Messages.getString("SgiTooltipRowFactory.RowTitle"), 
				RadioTooltip.onOffString(giMode.isShortGI()))); //$NON-NLS-1$;
	}

}
