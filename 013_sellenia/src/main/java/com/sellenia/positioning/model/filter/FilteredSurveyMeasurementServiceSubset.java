/*
 * Wraps a survey measurement service so that its Wi-Fi signal strength measurements pass through a
 * SignalStrengthFilter. The filter is keyed by access point properties from a separately supplied
 * signal source service.
 */
package com.sellenia.positioning.model.filter;

import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.imp.SurveyMeasurementServiceProxy;
import com.sellenia.visualization.RadioTechnology;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FilteredSurveyMeasurementServiceSubset extends SurveyMeasurementServiceProxy {

	private SignalSourceService signalSourceService;
	
	public FilteredSurveyMeasurementServiceSubset(SurveyMeasurementService aService, SignalSourceService aSignalSourceService) {
		super(aService);
		signalSourceService = aSignalSourceService;
	}

	@Override
	public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID aTrackId) {
		// The access point properties are read again on every call, when a new filter is built.
		return new SignalStrengthFilter(original.allWifiSignalStrengthMeasurements(aTrackId), signalSourceService.allWlanAccessPointProperties());
	}

	@Override
	public SurveyMeasurementService getSurveyMeasurementServiceSubset(Map<RadioTechnology, Set<UUID>> aRadioSurveyTrackIds) {
		// The subset is wrapped with the same signal source service, so nested subsets keep
		// filtering against the same access point channels.
		return new FilteredSurveyMeasurementServiceSubset(original.getSurveyMeasurementServiceSubset(aRadioSurveyTrackIds), signalSourceService);
	}

	
	
}
