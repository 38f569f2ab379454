/*
 * Request body that holds the access point measurements sent to ask the insight API for
 * recommendations; the list passed in is stored as given.
 */
package com.sellenia.sitesurvey.ui.optimizer.insightapi;

import com.sellenia.ess.model.AccessPointMeasurement;

import java.util.List;

public class InsightApiRecommendationsRequestDto {


    public List<AccessPointMeasurement> accessPointMeasurements;

    public InsightApiRecommendationsRequestDto(List<AccessPointMeasurement> accessPointMeasurements) {
        this.accessPointMeasurements = accessPointMeasurements;
    }

}
