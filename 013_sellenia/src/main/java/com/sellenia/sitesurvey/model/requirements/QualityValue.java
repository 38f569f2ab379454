/*
 * Wraps a double quality value. Equality and hash use Double.compare and Double.hashCode, so NaN
 * equals NaN and 0.0 differs from -0.0.
 */
package com.sellenia.sitesurvey.model.requirements;

/**
 * A positioning quality value, 0 to 100.
 */
public class QualityValue {

    private final double value;

    /**
     * There is no range check; any double is kept as given.
     */
    public QualityValue(double value) {
        this.value = value;
    }

    public static QualityValue fromDouble(double value) {
        return new QualityValue(value);
    }

    public double getValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof QualityValue && Double.compare(((QualityValue) obj).value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}
