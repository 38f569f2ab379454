package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): McsRate.
 */
public class McsRate {
    private RateEnum rate;
    private StateEnum state;

    public RateEnum getRate() {
        return rate;
    }

    public void setRate(RateEnum rate) {
        this.rate = rate;
    }

    public StateEnum getState() {
        return state;
    }

    public void setState(StateEnum state) {
        this.state = state;
    }

    public static enum RateEnum {
        R6D5("R6D5"),
        R13("R13"),
        R19D5("R19D5"),
        R26("R26"),
        R39("R39"),
        R52("R52"),
        R58D5("R58D5"),
        R65("R65"),
        R78("R78"),
        R87("R87");

        private final String value;

        RateEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static RateEnum fromValue(String value) {
            for (RateEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    public static enum StateEnum {
        DISABLED("DISABLED"),
        SUPPORTED("SUPPORTED"),
        MANDATORY("MANDATORY");

        private final String value;

        StateEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static StateEnum fromValue(String value) {
            for (StateEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
