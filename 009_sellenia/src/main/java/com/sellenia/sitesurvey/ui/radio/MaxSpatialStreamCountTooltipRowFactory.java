/*
 * Adds a spatial-stream row to an access point tooltip only when the measurement reports more than
 * one stream; a count of 1, 0 or less yields an empty list.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

import java.util.Collections;
import java.util.List;

public class MaxSpatialStreamCountTooltipRowFactory implements TooltipRowFactory {

    /**
     * Shared instance; create keeps no state, so one object serves every caller.
     */
    public static final TooltipRowFactory SpatialStreamsRow = new MaxSpatialStreamCountTooltipRowFactory();

    @Override
    public List<TooltipRow> create(AccessPointMeasurement accessPointMeasurement) {
        if (accessPointMeasurement.getMaxSpatialStreamCount() > 1) {
            return Collections.singletonList(new TooltipRow(Messages.getString("MaxSpatialStreamCountTooltipRowFactory.RowTitle"),
                    Integer.toString(accessPointMeasurement.getMaxSpatialStreamCount())));
        }
        else {
            return Collections.emptyList();
        }
    }
}
