/*
 * Counts quality values into 100 buckets, each one unit wide, and returns them one at a time or as
 * copied ranges.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.sitesurvey.model.requirements.QualityValue;

import java.util.Arrays;

public class QualityHistogram {

    private double[] data = new double[100];

    public void add(QualityValue qualityValue) {
        data[indexFor(qualityValue.getValue())]++;
    }

    /**
     * Floor picks the bucket, so 57.9 counts in 57; a value below 0, or 100 and above, indexes
     * outside the array and throws.
     */
    private int indexFor(double value) {
        return (int) Math.floor(value);
    }

    public double getValue(int i) {
        return data[i];
    }

    public int qualityCount() {
        return data.length;
    }

    public double[] subHistogram(int fromIndex, int toIndex) {
        return Arrays.copyOfRange(data, fromIndex, toIndex);
    }
}
