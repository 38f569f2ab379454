package com.sellenia.visualization;

/**
 * A parameter of a requirement criterion (e.g. the data rate a signal strength criterion holds
 * for), by kind, type name and value.
 */
public class Condition {

    private final CriterionType criterionType;
    private final String type;
    private final double value;

    public Condition(CriterionType criterionType, String type, double value) {
        this.criterionType = criterionType;
        this.type = type;
        this.value = value;
    }

    public CriterionType getCriterionType() {
        return criterionType;
    }

    public String getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Condition [" + type + "=" + value + "]";
    }
}
