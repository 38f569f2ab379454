/*
 * Copies an interference detection event into fixed fields for the inspector. The constructor
 * chooses a display identifier and a first-detection time from optional attributes, falling back
 * when they are absent. Equality and hashing use only the band and that identifier. As a result,
 * events from different moments with the same identifier in the same band compare equal, and the
 * session class relies on exactly this to decide which events belong together.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent.InterferenceDetectionEventType;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent.InterferenceDetectionType;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEventAttributes;
import com.sellenia.sitesurvey.model.interferer.InterfererDeviceType;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.Date;
import java.util.Optional;

public class InspectorInterfererEvent
{
    private final String identifier;
    private final FrequencyBand band;
    private final InterfererDeviceType type;
    private final ID instanceId;
    private final Power detectionPower;
    private final Date detectedTime;
    private final Date detectedFirstTime;
    private final InterferenceDetectionEventType eventType;
    /**
     * Empty when the event's attributes carry no frequency interval; otherwise it holds a copy
     * built from the reported low and high edges.
     */
    private final Optional<FrequencyInterval> frequencyInterval;
    private final InterferenceDetectionEventAttributes attributes;
    private final InterferenceDetectionType detectionType;

    public InspectorInterfererEvent(InterferenceDetectionEvent event)
    {
        this.detectionType = event.getDetectionType();
        this.type = event.getDeviceType();
        this.instanceId = event.getInstanceId();
        this.attributes = event.getAttributes();

        this.band = event.getBand();
        this.detectedTime = event.getTime().asJavaUtilDate();
        this.detectionPower = event.getPower();
        this.eventType = event.getEventType();
        // The identifier is chosen in order: the signature identifier, then the device address,
        // then the instance id string followed directly by the device type string, with no
        // separator.
        if (event.getAttributes().getSignatureIdentifier().isPresent()) {
            this.identifier = event.getAttributes().getSignatureIdentifier().get();
        }
        else {
            if (event.getAttributes().getDeviceAddress().isPresent()) {
                identifier = event.getAttributes().getDeviceAddress().get();
            }
            else {
                identifier = event.getInstanceId().toString() + event.getDeviceType().toString();
            }
        }
        if (event.getAttributes().getFrequencyInterval().isPresent()) {
            // A new FrequencyInterval is built from the reported low and high edges instead of
            // storing the attribute's own object.
            this.frequencyInterval = Optional
                    .of(new FrequencyInterval(event.getAttributes().getFrequencyInterval().get().low(), event.getAttributes().getFrequencyInterval().get().high()));
        }
        else {
            this.frequencyInterval = event.getAttributes().getFrequencyInterval();
        }
        // Without a recorded first identification, the first-detection time falls back to this
        // event's own time, so a single event then spans one instant.
        if (event.getAttributes().getSignatureFirstIdentified().isPresent()) {
            this.detectedFirstTime = event.getAttributes().getSignatureFirstIdentified().get().asJavaUtilDate();
        }
        else {
            this.detectedFirstTime = event.getTime().asJavaUtilDate();
        }
    }

    public Optional<FrequencyInterval> getFrequencyInterval()
    {
        return frequencyInterval;
    }

    public InterfererDeviceType getType()
    {
        return type;
    }

    public InterferenceDetectionEventAttributes getAttributes()
    {
        return attributes;
    }

    public ID getInstanceId()
    {
        return instanceId;
    }

    public Power getDetectedPower()
    {
        return detectionPower;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public Date getDetectedFirstTime()
    {
        return detectedFirstTime;
    }

    public Date getDetectedTime()
    {
        return detectedTime;
    }

    public InterferenceDetectionEventType getEventType()
    {
        return eventType;
    }

    @Override
    public String toString()
    {
        // The interval is printed as an Optional, so an absent one appears as the Optional's own
        // text form.
        return getIdentifier() + " : " + getFrequencyInterval() + "@" + getDetectedPower();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only band and identifier are hashed, matching equals, so equal events always share a
        // hash.
        result = prime * result + ((band == null) ? 0 : band.hashCode());
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        InspectorInterfererEvent other = (InspectorInterfererEvent) obj;
        // The band is compared with ==, by identity, while the identifier is compared by value
        // with null treated as equal to null.
        if (band != other.band) {
            return false;
        }
        if (identifier == null) {
            if (other.identifier != null) {
                return false;
            }
        }
        else if (!identifier.equals(other.identifier)) {
            return false;
        }
        return true;
    }
}
