package com.sellenia.positioning.model.survey;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.x.NullSurveyModel;

import java.util.UUID;

public interface SurveyModel {

    // Null object, lets callers avoid null checks.
    public static final SurveyModel NULL = new NullSurveyModel();
    
    /**
     * The survey track id this survey belongs to.
     */
   
    UUID getSurveyTrackId();

    UUID getSurveyRouteId();

    short getLocalId();
    
    String getName();
    
    public SurveyRoute getRoute();
    
    /**
     * The route can be replaced after creation, and getRoute returns whatever was set last.
     */
    void setRoute(SurveyRoute aRoute);

    /**
     * Get the device on which the survey was done. 
     * @return device identification
     */
    DeviceIdentification getDeviceIdentification();
    
    /**
     * Get the mac address of the device on which the survey was done.
     * @return device mac
     */
    String getDeviceMac();

    /**
     * Training and test are separate flags, so callers check each one on its own.
     */
    boolean isTrainingData();
    
    boolean isTestData();
    
	/**
	 * Subsets are keyed by radio technology, so this decides which track id set a survey falls
	 * under.
	 */
	RadioTechnology getRadioTechnology();
	

	

}
