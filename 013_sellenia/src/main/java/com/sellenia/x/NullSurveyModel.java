/*
 * Implements SurveyModel with fixed empty answers: null ids, route, device, MAC and technology,
 * local id -1, an empty name, and false for both data flags.
 */
package com.sellenia.x;

import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyRoute;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.visualization.RadioTechnology;

import java.util.UUID;

/**
 * The null survey model (SurveyModel.NULL): no track, no route, no device, neither training nor
 * test data.
 */
public class NullSurveyModel implements SurveyModel {

	@Override
	public UUID getSurveyTrackId() {
		return null;
	}

	@Override
	public UUID getSurveyRouteId() {
		return null;
	}

	@Override
	public short getLocalId() {
		return -1;
	}

	@Override
	public String getName() {
		// The name is an empty string rather than null, unlike the other object getters.
		return "";
	}

	@Override
	public SurveyRoute getRoute() {
		return null;
	}

	/**
	 * Setting a route is ignored, so getRoute still returns null afterwards.
	 */
	@Override
	public void setRoute(SurveyRoute aRoute) {
	}

	@Override
	public DeviceIdentification getDeviceIdentification() {
		return null;
	}

	@Override
	public String getDeviceMac() {
		return null;
	}

	@Override
	public boolean isTrainingData() {
		return false;
	}

	@Override
	public boolean isTestData() {
		return false;
	}

	@Override
	public RadioTechnology getRadioTechnology() {
		return null;
	}
}
