/*
 * Builds a detection event from a spectrum signature, with the signature identifier, the time it
 * was first identified, the power and an optional frequency interval held in its attributes, and
 * narrows device matching by that identifier.
 */
package com.sellenia.sitesurvey.model.interferer;

import com.domainlanguage.time.TimePoint;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.Optional;

public class SpectrumSignatureBasedInterferenceDetectionEvent extends DefaultInterferenceDetectionEvent {

    public SpectrumSignatureBasedInterferenceDetectionEvent(InterfererDeviceType deviceType, ID instanceId,
            String identifier, TimePoint time, TimePoint first, InterferenceDetectionEventType eventType,
            Optional<FrequencyInterval> frequencyInterval, FrequencyBand band, Power power, boolean isSurvey) {
        setInstanceId(instanceId);
        setDeviceType(deviceType);
        setBand(band);
        setTime(time);
        setEventType(eventType);
        setSurvey(isSurvey);

        InterferenceDetectionEventAttributes attributes = new InterferenceDetectionEventAttributes();
        attributes.setPower(power);
        if (frequencyInterval.isPresent()) {
            // Without an interval, the attribute is left unset.
            attributes.setFrequencyInterval(frequencyInterval.get());
        }
        attributes.setSignatureIdentifier(identifier);
        attributes.setSignatureFirstIdentified(first);
        setAttributes(attributes);
    }

    @Override
    public boolean sameDeviceAs(InterferenceDetectionEvent other) {
        // Matching needs the base checks to pass first. The identifier only narrows matches
        // between two events of this class; any other event kind that passes the base checks
        // counts as the same device.
        if (super.sameDeviceAs(other)) {
            if (other instanceof SpectrumSignatureBasedInterferenceDetectionEvent) {
                // The identifiers are compared with equals as returned; since toString treats them
                // as Optional, two events that both lack an identifier compare equal.
                if (getAttributes().getSignatureIdentifier().equals(other.getAttributes().getSignatureIdentifier())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // A missing identifier prints as unknown.
        return super.toString()
            .concat(String.format(", identifier=%s", getAttributes().getSignatureIdentifier().orElse("unknown")));
    }
}
