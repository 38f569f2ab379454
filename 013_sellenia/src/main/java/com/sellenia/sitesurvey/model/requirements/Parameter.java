package com.sellenia.sitesurvey.model.requirements;

/**
 * One parameter of a requirement function as older project files store it: its type ("signal_strength"), its
 * function ("at_least", or null), its value as text and as a number.
 */
public class Parameter {

    private final String type;
    private final String function;
    private final String value;
    private final double valueAsDouble;

    public Parameter(String type, String function, String value, double valueAsDouble) {
        this.type = type;
        this.function = function;
        this.value = value;
        this.valueAsDouble = valueAsDouble;
    }

    public String getType() {
        return type;
    }

    public String getFunction() {
        return function;
    }

    public String getValue() {
        return value;
    }

    public double getValueAsDouble() {
        return valueAsDouble;
    }

    @Override
    public String toString() {
        return type + " " + function + " " + value;
    }
}
