/*
 * Holds one criterion as a TypeEnum kind, a FunctionEnum of LEAST or MOST, a Double value and a
 * Double additional limit, optionally tied to a FrequencyBand and a RadioTechnology. It does not
 * extend Base, so it has no id. Both nested enums keep a string code per constant and convert back
 * through fromValue, which returns null for an unknown or null code.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Criterion.
 */
public class Criterion {
    private TypeEnum type;
    private FunctionEnum function;
    private Double value;
    /**
     * Second Double alongside value; both are boxed and may be null, so unboxing either into a
     * double throws NullPointerException while unset.
     */
    private Double additionalLimit;
    private FrequencyBand frequencyBand;
    private RadioTechnology radioTechnology;

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public FunctionEnum getFunction() {
        return function;
    }

    public void setFunction(FunctionEnum function) {
        this.function = function;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Double getAdditionalLimit() {
        return additionalLimit;
    }

    public void setAdditionalLimit(Double additionalLimit) {
        this.additionalLimit = additionalLimit;
    }

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }

    public void setRadioTechnology(RadioTechnology radioTechnology) {
        this.radioTechnology = radioTechnology;
    }

    public static enum TypeEnum {
        SIGNAL_STRENGTH("SIGNAL_STRENGTH"),
        SECONDARY_SIGNAL_STRENGTH("SECONDARY_SIGNAL_STRENGTH"),
        TERTIARY_SIGNAL_STRENGTH("TERTIARY_SIGNAL_STRENGTH"),
        SIGNAL_TO_NOISE_RATIO("SIGNAL_TO_NOISE_RATIO"),
        DATA_RATE("DATA_RATE"),
        NUMBER_OF_ACCESS_POINTS("NUMBER_OF_ACCESS_POINTS"),
        CHANNEL_OVERLAP("CHANNEL_OVERLAP"),
        PING_RTT("PING_RTT"),
        RELATIVE_PING_PACKET_LOSS("RELATIVE_PING_PACKET_LOSS");

        private final String value;

        TypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static TypeEnum fromValue(String value) {
            // Linear scan over the nine constants; codes equal the constant names, so
            // fromValue("PING_RTT") returns PING_RTT, and fromValue("ping_rtt") returns null
            // because equals is case-sensitive.
            for (TypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    public static enum FunctionEnum {
        LEAST("LEAST"),
        MOST("MOST");

        private final String value;

        FunctionEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static FunctionEnum fromValue(String value) {
            // Only two codes match; any other string, including null, ends the loop and returns
            // null, so callers must handle null rather than catch an exception.
            for (FunctionEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
