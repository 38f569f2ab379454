/*
 * Turns one spectrum-signature detection event into a fixed snapshot for the live feed. The
 * constructor copies the device type, instance id, band, power and timing from the event. It then
 * derives a resolution, a signature array, a resolution-specific power threshold, an impact power
 * and a first-detection time. The signature is looked up through the band's template handler; when
 * that fails it becomes an all-zero array of the band's signature length. The impact power needs
 * both that signature and a frequency interval. Equality and hash use only the band and the
 * signature identifier, so events of one signature in one band compare equal whatever their time
 * or power.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.interference.InterfererTemplateHandler;
import com.sellenia.sitesurvey.interference.SpectrumSignatureBasedInterferer;
import com.sellenia.sitesurvey.interference.SpectrumSignatureBasedInterfererController;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent.InterferenceDetectionEventType;
import com.sellenia.sitesurvey.model.interferer.InterfererDeviceType;
import com.sellenia.sitesurvey.model.interferer.SpectrumSignatureBasedInterferenceDetectionEvent;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.Date;
import java.util.Optional;

/**
 * Represents processed information of {@link SpectrumSignatureBasedInterferenceDetectionEvent} on the
 * actual live feed.
 */
public class SInspectorInterfererEvent {

    /**
     * Signature identifier from the event attributes, or the empty string when the event has none;
     * together with the band it decides equality.
     */
    private final String identifier;
    private final FrequencyBand band;
    /**
     * Either the template signature for the identifier or a zero-filled array; it is never null
     * after construction. The getter returns this same array, so callers that write to it change
     * the stored values.
     */
    private final double[] signature;
    private final double resolution;
    private final Power detectionPower;
    /**
     * Estimated from the detected power when the event has a frequency interval, otherwise the
     * fixed -105 dBm set below.
     */
    private final Power impactPower;
    private final Power interferencePowerThreshold;
    private final Optional<FrequencyInterval> frequencyInterval;
    private final InterfererDeviceType type;
    private final ID instanceId;

    private final Date detectedTime;
    /**
     * First identification time of the signature if the event reports one, otherwise the event's
     * own time, so it is never null.
     */
    private final Date detectedFirstTime;
    private final InterferenceDetectionEventType eventType;

    /*
     * Constructs live feed event based on raw event data
     */
    public SInspectorInterfererEvent(SpectrumSignatureBasedInterferenceDetectionEvent event) {
        type = event.getDeviceType();
        instanceId = event.getInstanceId();
        band = event.getBand();
        this.detectedTime = event.getTime().asJavaUtilDate();
        detectionPower = event.getPower();
        eventType = event.getEventType();
        // NOTE: Signature and frequency interval data might not be available for every event
        // Decide resolution to use between survey and live based signature samples
        boolean isSurvey = event.isSurvey();
        // Survey and live events choose different raw resolution values. The stored field goes
        // through ensureProperResolution, while the template lookup below still uses the raw
        // value.
        long eventResolution = isSurvey ? 156250L : 78125L;
        resolution = InterfererTemplateHandler.ensureProperResolution(eventResolution);
        // Detection event has signature id
        if (event.getAttributes().getSignatureIdentifier().isPresent()) {
            identifier = event.getAttributes().getSignatureIdentifier().get();
            InterfererTemplateHandler interfererTemplateHandler = InterferenceDetectionManager.getInterfererTemplateHandler(band);
            // The handler can be null for the band, or can lack the identifier; both cases fall
            // back to the zero signature instead of failing.
            if (interfererTemplateHandler != null  && interfererTemplateHandler.getDeviceIndices().containsKey(identifier)) {
                // Detection event has signature, use it
                signature = interfererTemplateHandler.getSignatureAtResolution(interfererTemplateHandler.getDeviceIndices().get(identifier), eventResolution);
            } else {
                // Use 0 signature
                signature = new double[InterfererTemplateHandler.getSignatureLength(band, resolution)];
            }
        } else {
            identifier = "";
            // Use 0 signature
            signature = new double[InterfererTemplateHandler.getSignatureLength(band, resolution)];
        }
        // The default threshold is scaled to the stored resolution, so the threshold shown matches
        // the resolution used for the signature.
        interferencePowerThreshold = Power.dBm(SpectrumSignatureBasedInterfererController.getResolutionSpecificPower(
                SpectrumSignatureBasedInterfererController.DEFAULT_INTERFERENCE_POWER_THRESHOLD, resolution));
        // Detection event has frequency interval information, use it to calculate impact power
        if (event.getAttributes().getFrequencyInterval().isPresent()) {
            // Builds a new FrequencyInterval from the low and high ends of the event's interval.
            frequencyInterval = Optional.of(new FrequencyInterval(event.getAttributes().getFrequencyInterval().get().low(), event.getAttributes().getFrequencyInterval().get().high()));
            /*
             * Estimate the impact power from the detected power
             */
            impactPower = SpectrumSignatureBasedInterferer.getImpactPowerFromDetectedPower(band, frequencyInterval.get(), resolution, signature, detectionPower);
        } else {
            // Value for events with no frequency information
            frequencyInterval = event.getAttributes().getFrequencyInterval();
            impactPower = Power.dBm(-105);
        }
        if (event.getAttributes().getSignatureFirstIdentified().isPresent()) {
            detectedFirstTime = event.getAttributes().getSignatureFirstIdentified().get().asJavaUtilDate();
        } else {
            detectedFirstTime = event.getTime().asJavaUtilDate();
        }
    }

    public Optional<FrequencyInterval> getFrequencyInterval() {
        return frequencyInterval;
    }

    public InterfererDeviceType getType() {
        return type;
    }

    public ID getInstanceId() {
        return instanceId;
    }

    public Power getDetectedPower() {
        return detectionPower;
    }

    public Power getImpactPower() {
        return impactPower;
    }

    public Power getInterferencePowerThreshold() {
        return interferencePowerThreshold;
    }

    public double getResolution() {
        return resolution;
    }

    public String getIdentifier() {
        return identifier;
    }

    public double[] getSignature() {
        return signature;
    }

    public Date getDetectedFirstTime() {
        return detectedFirstTime;
    }

    public Date getDetectedTime() {
        return detectedTime;
    }

    public InterferenceDetectionEventType getEventType() {
        return eventType;
    }


    @Override
    public String toString() {
        return getIdentifier() + " : " + getFrequencyInterval() + "@" + getImpactPower();
    }

    @Override
    public int hashCode() {
        // Hashes only the band and the identifier, the same fields that equals compares, so equal
        // events always land in the same hash bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((band == null) ? 0 : band.hashCode());
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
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
        SInspectorInterfererEvent other = (SInspectorInterfererEvent) obj;
        // The band is compared by identity with != rather than with equals.
        if (band != other.band)
            return false;
        if (identifier == null) {
            if (other.identifier != null)
                return false;
        } else if (!identifier.equals(other.identifier))
            return false;
        return true;
    }


}
