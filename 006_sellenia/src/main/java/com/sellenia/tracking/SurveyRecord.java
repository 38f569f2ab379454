/*
 * Holds one survey's identity and metadata. The global id, local id and name are fixed at
 * construction; training and test flags can be changed later; a device identification is optional.
 * Track, route, radio technology and device MAC are set together through setSurvey. getRoute
 * builds an empty route on first access when none is set, so it never returns null.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyRoute;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.visualization.RadioTechnology;

import java.util.Collections;
import java.util.UUID;

/**
 * This model for survey data records basic information needed by the location engine.
 *
 */
public class SurveyRecord implements SurveyModel {
	private long globalId;
	private short localId;
    private boolean trainingData;
    private boolean testData;
    private String name;
    private SurveyRoute route = null;
    private DeviceIdentification deviceIdentification;
    private UUID surveyTrackId;
    private UUID surveyRouteId;
    private RadioTechnology radioTechnology;
    private String deviceMac;

	/**
	 * deviceIdentification and the setSurvey fields stay null, and both flags false, until they
	 * are set.
	 */
	public SurveyRecord(final long globalId, final short localId, String name) {
		this.globalId = globalId;
		this.localId = localId;
		this.name = name;
	}

    /**
     * Delegates the ids and name to the three-argument constructor, then adds the device
     * identification.
     */
    public SurveyRecord(long pathId, short trackId, String name, DeviceIdentification deviceIdentification) {
        this(pathId, trackId, name);
        this.deviceIdentification = deviceIdentification;
    }

    public long getGlobalId() {
        return globalId;
    }

    public short getLocalId() {
        return localId;
    }

	public void setRoute(SurveyRoute route) {
		this.route = route;
	}

    public boolean isTrainingData() {
        return trainingData;
    }

    public boolean isTestData() {
        return testData;
    }

    public void setTrainingData(boolean trainingData) {
        this.trainingData = trainingData;
    }

    public void setTestData(boolean testData) {
        this.testData = testData;
    }

    public String getName() {
        return name;
    }

    public SurveyRoute getRoute() {
		// Builds a MapPositionTimeseries for this global id with an empty list and caches it, so
		// later calls return the same object. After setRoute(null), the next call builds a new
		// one.
		if (route == null) {
			route = new MapPositionTimeseries(globalId, Collections.EMPTY_LIST);
		}
		return route;
	}

    public DeviceIdentification getDeviceIdentification() {
        return deviceIdentification;
    }

    /**
     * The survey's track (the 013 model service's survey id), its route and radio technology, and the
     * scanning device's mac.
     */
    void setSurvey(UUID surveyTrackId, UUID surveyRouteId, RadioTechnology radioTechnology, String deviceMac) {
        // Package-private, so only classes in this package can attach this metadata. The four
        // getters below return null until it has been called.
        this.surveyTrackId = surveyTrackId;
        this.surveyRouteId = surveyRouteId;
        this.radioTechnology = radioTechnology;
        this.deviceMac = deviceMac;
    }

    public UUID getSurveyTrackId() {
        return surveyTrackId;
    }

    public UUID getSurveyRouteId() {
        return surveyRouteId;
    }

    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }

    public String getDeviceMac() {
        return deviceMac;
    }
}
