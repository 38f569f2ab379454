package com.sellenia.visualization;

import java.util.Collections;
import java.util.List;

/**
 * One requirement criterion as the visualization checks it: the value must be at least or at
 * most the limit, under the given conditions.
 */
public class Criterion {

    /**
     * How the value compares with the limit.
     */
    public enum Function {
        AT_LEAST,
        AT_MOST
    }

    private final CriterionType criterionType;
    private final String type;
    private final Function function;
    private final double value;
    private final List<Condition> conditions;

    public Criterion(CriterionType criterionType, String type, Function function, double value,
            List<Condition> conditions) {
        this.criterionType = criterionType;
        this.type = type;
        this.function = function;
        this.value = value;
        this.conditions = Collections.unmodifiableList(conditions);
    }

    public CriterionType getCriterionType() {
        return criterionType;
    }

    public String getType() {
        return type;
    }

    public Function getFunction() {
        return function;
    }

    public double getValue() {
        return value;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    @Override
    public String toString() {
        return "Criterion [" + type + " " + function + " " + value + ", conditions=" + conditions + "]";
    }
}
