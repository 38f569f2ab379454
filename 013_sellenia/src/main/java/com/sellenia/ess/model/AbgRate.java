package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): AbgRate.
 */
public class AbgRate {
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
        R1("R1"),
        R1D5("R1D5"),
        R2("R2"),
        R2D5("R2D5"),
        R3("R3"),
        R4D5("R4D5"),
        R5D5("R5D5"),
        R6("R6"),
        R9("R9"),
        R11("R11"),
        R12("R12"),
        R13D5("R13D5"),
        R18("R18"),
        R22("R22"),
        R24("R24"),
        R27("R27"),
        R33("R33"),
        R36("R36"),
        R48("R48"),
        R54("R54");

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
