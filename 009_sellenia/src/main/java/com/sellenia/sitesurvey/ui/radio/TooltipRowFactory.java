/*
 * Builds the tooltip rows shown for one access point measurement; an implementation may return an
 * empty list.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

import java.util.List;

public interface TooltipRowFactory {
    List<TooltipRow> create(AccessPointMeasurement apMeasurement);
}
