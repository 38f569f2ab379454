package com.sellenia.sitesurvey.model.interferer;

import com.domainlanguage.time.TimePoint;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;

/**
 * The base interface of detection event detections.
 */
public interface InterferenceDetectionEvent {

    /**
     * The default sameDeviceAs treats two events with equal instance IDs on the same band as one
     * device, regardless of position and time.
     */
    ID getInstanceId();

    /**
     * Returns the WiFi frequency band of this event.
     */
    FrequencyBand getBand();

    /**
     * Returns the power associated with this InterferenceDetectionEvent if any,
     * otherwise a very low default value.
     */
    Power getPower();

    /**
     * The type enum is nested in DefaultInterferenceDetectionEvent, so every implementation
     * depends on that class.
     */
    DefaultInterferenceDetectionEvent.InterferenceDetectionEventType getEventType();

    /**
     * The moment when the event picked up.
     */
    TimePoint getTime();

    InterferenceDetectionEventAttributes getAttributes();
    /**
     * Set the event attributes.
     * 
     * @param attributes the attributes to set
     */
    public void setAttributes(InterferenceDetectionEventAttributes attributes);

    /**
     * This is the type that was determined
     */
    InterfererDeviceType getDeviceType();

    Position getPosition();

    /**
     * Returns true if the event has a known position.
     */
    boolean hasPosition();
    
    /**
     * Returns true if it was imported from a survey file.
     * @return true if imported from survey, false otherwise.
     */
    boolean isSurvey();
    
    /**
     * Used to decide if two events represent the same signal.
     * @param otherEvent
     */
    boolean sameDeviceAs(InterferenceDetectionEvent otherEvent);
    
    /**
     * The default implementation stores NullPosition.INSTANCE when given null.
     */
    public void setPosition(Position position);
    
    public void setTime(TimePoint time);
}
