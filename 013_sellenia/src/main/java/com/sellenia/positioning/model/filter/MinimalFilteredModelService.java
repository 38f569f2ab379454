/*
 * Wraps a model service so its Wi-Fi signal strength measurements, and those of any survey
 * measurement subset it hands out, are filtered by SignalStrengthFilter against the access point
 * channels this model service reports.
 */
package com.sellenia.positioning.model.filter;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.imp.ModelServiceProxy;
import com.sellenia.visualization.RadioTechnology;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Filters out unknown and invalid signal strength measurements heard on the
 * wrong channels.
 */
public class MinimalFilteredModelService extends ModelServiceProxy {

	public MinimalFilteredModelService(ModelService aService) {
		super(aService);
	}

	@Override
	public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID aTrackId) {
		return new SignalStrengthFilter(original.allWifiSignalStrengthMeasurements(aTrackId), original.allWlanAccessPointProperties());
	}

	@Override
	public SurveyMeasurementService getSurveyMeasurementServiceSubset(Map<RadioTechnology, Set<UUID>> aRadioSurveyTrackIds) {
		// Passing this wrapper as the signal source service makes the subset's filter take its
		// access point properties from this model service rather than from the subset.
		return new FilteredSurveyMeasurementServiceSubset(original.getSurveyMeasurementServiceSubset(aRadioSurveyTrackIds), this);
	}

    
	
	
}
