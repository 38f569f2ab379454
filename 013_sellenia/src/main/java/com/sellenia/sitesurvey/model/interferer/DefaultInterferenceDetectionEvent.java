package com.sellenia.sitesurvey.model.interferer;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.log.Log;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;

/**
 * Mutable base for detection events. Every field is null until set, except position and the survey
 * flag. Equality and hashing use only the instance ID, the time and the attribute power.
 */
public abstract class DefaultInterferenceDetectionEvent implements InterferenceDetectionEvent {
    /**
     * Fallback returned by getPower when the attributes hold no power.
     */
    private static final Power MINIMUM_POWER = Power.dBm(-128);
    
    protected static Log LOG = Log.get(DefaultInterferenceDetectionEvent.class);

    /** Identifier of the physical signal instance this event represents */
    private ID instanceId;
    /** The type of device that caused this event */
    private InterfererDeviceType deviceType;
    /** Time the event occurred */
    private TimePoint time;
    /** WiFi frequency band the event occurred on */
    private FrequencyBand band;
    /** Type of event (UP/DOWN/ACTIVE) */
    private InterferenceDetectionEventType eventType;
    /** All other event attributes */
    private InterferenceDetectionEventAttributes attributes;
    
    /**
     * Never null, because setPosition maps null to NullPosition.INSTANCE, so hasPosition can call
     * isUnknown directly.
     */
    private Position position = NullPosition.INSTANCE;
    
    /** Set to true if event was imported from a survey file; false otherwise. */
    private boolean survey = false;
    
    @Override
    public InterfererDeviceType getDeviceType() {
        return deviceType;
    }
    
    public void setDeviceType(InterfererDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public ID getInstanceId() {
        return instanceId;
    }
    
    public void setInstanceId(ID instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public TimePoint getTime() {
        return time;
    }
    
    /**
     * Set time for this detection event.
     * @param time the time to set
     */
    @Override
    public void setTime(TimePoint time) {
        this.time = time;
    }
    
    @Override
    public InterferenceDetectionEventType getEventType() {
        return eventType;
    }
    
    public void setEventType(InterferenceDetectionEventType eventType) {
        this.eventType = eventType;
    }
    
    @Override
    public InterferenceDetectionEventAttributes getAttributes() {
        return attributes;
    }

    /**
     * Set the event attributes.
     * @param attributes the attributes to set
     */
    @Override
    public void setAttributes(InterferenceDetectionEventAttributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the power associated with this InterferenceDetectionEvent if any, otherwise a very low default value.
     */
    @Override
    public Power getPower() {
        // Attributes must have been set. Only a missing power inside them falls back to
        // MINIMUM_POWER.
        return getAttributes().getPower().orElse(MINIMUM_POWER);
    }

    public enum InterferenceDetectionEventType {
        UP,
        DOWN,
        ACTIVE;
    }
    
    public void setBand(FrequencyBand band) {
        this.band = band;
    }

    @Override
    public FrequencyBand getBand() {
        return band;
    }
    
    @Override
    public boolean hasPosition() {
        return !position.isUnknown();
    }
    
    @Override
    public void setPosition(Position pos) {
        if (pos == null) {
            this.position = NullPosition.INSTANCE;
        }
        else {
            this.position = pos;
        }
    }
    
    @Override
    public Position getPosition() {
        return position;
    }
    
    @Override
    public boolean isSurvey() {
        return survey;
    }
    
    /**
     * Set the "Survey?" flag, which determines whether the detection event was sourced from a
     * survey file.
     * @param survey true or false
     */
    public void setSurvey(boolean survey) {
        this.survey = survey;
    }
    
    @Override
    public boolean sameDeviceAs(InterferenceDetectionEvent other) {
        // A band mismatch rules out a match even when instance IDs are equal. This event's band
        // must be non-null.
        if (!getBand().equals(other.getBand()))
            return false;
        
        // If both share the same instance ID, they are the same device regardless of position and time.
        if (getInstanceId().equals(other.getInstanceId()))
            return true;
        
        // Otherwise, compare event's device type, class, and position to determine if they are the same.
        // The timestamp is intentionally ignored!
        if (!getDeviceType().equals(other.getDeviceType())) {
            // From here on, a match needs the same device type, the same concrete class, known
            // positions on both events and the same map. The location within the map is not
            // compared.
            return false;
        }
        else if (!other.getClass().equals(this.getClass())) {
            return false;
        }
        else if (this.getPosition() == null || other.getPosition() == null) {
            return false;
        }
        else if (this.getPosition().isUnknown() || other.getPosition().isUnknown()) {
            // A position is required to make the match, so two identical device types at NullPosition.INSTANCE do
            // not automatically match.
            return false;
        }
        else if (!this.getPosition().getMap().equals(other.getPosition().getMap())) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Matches equals: the same three values, with attributes reduced to their power. Events
        // that differ only in device type, band, event type or position therefore hash and compare
        // equal.
        result = prime * result + ((instanceId == null) ? 0 : instanceId.hashCode());
        result = prime * result + ((time == null) ? 0 : time.hashCode());
        // Power is an Optional here, so attributes without a power all contribute the hash of an
        // empty Optional.
        result = prime * result + ((attributes == null) ? 0 : attributes.getPower().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DefaultInterferenceDetectionEvent other = (DefaultInterferenceDetectionEvent) obj;
        if (instanceId == null) {
            if (other.instanceId != null)
                return false;
        }
        else if (!instanceId.equals(other.instanceId))
            return false;
        if (time == null) {
            if (other.time != null)
                return false;
        }
        else if (!time.equals(other.time))
            return false;
        if (attributes == null) {
            if (other.attributes != null)
                return false;
        }
        else if (other.attributes == null || !attributes.getPower().equals(other.attributes.getPower()))
            return false;
        return true;
    }
    
    @Override
    public String toString() {
        // Every listed field must be non-null, since name() and toString() are called on them
        // directly.
        return String.format("instanceId=%s, deviceType=%s, time=%s, band=%s, eventType=%s", 
                this.instanceId.toString(),
                this.deviceType.name(),
                this.time.toString(),
                this.band.name(),
                this.eventType.name());
    }
}
