/*
 * Records one interference detection event: a UUID instance id, a Long time, the event, detection
 * and device type codes, the FrequencyBand it was seen in, and an
 * InterferenceDetectionEventAttributes object holding the measured signal details. Fields are read
 * and written through plain accessors, and nothing is derived or validated. Three nested enums
 * give the codes for event type, detection method and device type, each with the same getValue and
 * fromValue pair.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): InterferenceDetectionEvent.
 */
public class InterferenceDetectionEvent {
    /**
     * A plain UUID with no link kept to any other object; Interferer.instanceIds holds values of
     * the same type.
     */
    private UUID instanceId;
    /**
     * Boxed Long with no unit conversion here, so unboxing an unset time throws
     * NullPointerException.
     */
    private Long time;
    private EventTypeEnum eventType;
    private DetectionTypeEnum detectionType;
    private DeviceTypeEnum deviceType;
    private FrequencyBand frequencyBand;
    /**
     * Held by reference: the setter stores the given object and the getter returns that same
     * object.
     */
    private InterferenceDetectionEventAttributes attributes;

    public UUID getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(UUID instanceId) {
        this.instanceId = instanceId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public EventTypeEnum getEventType() {
        return eventType;
    }

    public void setEventType(EventTypeEnum eventType) {
        this.eventType = eventType;
    }

    public DetectionTypeEnum getDetectionType() {
        return detectionType;
    }

    public void setDetectionType(DetectionTypeEnum detectionType) {
        this.detectionType = detectionType;
    }

    public DeviceTypeEnum getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceTypeEnum deviceType) {
        this.deviceType = deviceType;
    }

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public InterferenceDetectionEventAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(InterferenceDetectionEventAttributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Three event states; a lookup of any other code, such as "START", yields null through
     * fromValue.
     */
    public static enum EventTypeEnum {
        UP("UP"),
        ACTIVE("ACTIVE"),
        DOWN("DOWN");

        private final String value;

        EventTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static EventTypeEnum fromValue(String value) {
            for (EventTypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    /**
     * UNKNOWN is an ordinary constant with code "UNKNOWN", distinct from the null that fromValue
     * returns for a code not listed.
     */
    public static enum DetectionTypeEnum {
        UNKNOWN("UNKNOWN"),
        SPECTRUM_SIGNATURE_FITTING("SPECTRUM_SIGNATURE_FITTING");

        private final String value;

        DetectionTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static DetectionTypeEnum fromValue(String value) {
            for (DetectionTypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    /**
     * Twenty-one device codes; the enum attaches no band or description to any of them.
     */
    public static enum DeviceTypeEnum {
        UNKNOWN("UNKNOWN"),
        BLUETOOTH("BLUETOOTH"),
        BLUETOOTH_INQUIRY("BLUETOOTH_INQUIRY"),
        BLE("BLE"),
        DECT("DECT"),
        FH80211("FH80211"),
        CONTINUOUS("CONTINUOUS"),
        TDD("TDD"),
        ZIGBEE("ZIGBEE"),
        WIFI("WIFI"),
        MWO("MWO"),
        JAM("JAM"),
        GAME_CONTROLLER("GAME_CONTROLLER"),
        RC_CONTROLLER("RC_CONTROLLER"),
        BABY_MONITOR("BABY_MONITOR"),
        HEADSET("HEADSET"),
        INTERCOM("INTERCOM"),
        VIDEO_CAMERA("VIDEO_CAMERA"),
        LAVALIER("LAVALIER"),
        RADAR("RADAR"),
        HIDDEN("HIDDEN");

        private final String value;

        DeviceTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static DeviceTypeEnum fromValue(String value) {
            // Scans in declaration order and returns the first exact match; the codes are unique,
            // so order only affects speed, and "HIDDEN" is found on the 21st comparison.
            for (DeviceTypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
