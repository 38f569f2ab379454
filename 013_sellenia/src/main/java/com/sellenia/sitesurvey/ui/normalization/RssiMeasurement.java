/*
 * Immutable pair of an integer measured RSSI value and the reference value it corresponds to, used
 * as one row of a normalization table.
 */
package com.sellenia.sitesurvey.ui.normalization;

public class RssiMeasurement {

    private double referenceEntry;
    private int measuredEntry;

    public RssiMeasurement(double reference, int measured) {
        this.referenceEntry = reference;
        this.measuredEntry = measured;
    }

    public int getMeasuredEntry() {
        return this.measuredEntry;
    }

    public double getReferenceEntry() {
        return this.referenceEntry;
    }

    @Override
    public String toString() {
        // Gives both values in one line for logging, measured value last.
        StringBuilder sb = new StringBuilder();
        sb.append("MEASUREMENT: ");
        sb.append("reference: ");
        sb.append(referenceEntry);
        sb.append(" measured: ");
        sb.append(this.measuredEntry);
        return sb.toString();
    }
}
