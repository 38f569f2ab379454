/*
 * Immutable pair of counts for one floor: how many distinct coordinates were seen, and how many
 * data points there were in total.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

public class DataPointCount {
    private final long uniqueCoordinates;
    private final long total;

    public DataPointCount(long uniqueCoordinates, long total) {
        this.uniqueCoordinates = uniqueCoordinates;
        this.total = total;
    }

    public long getUniqueCoordinates() {
        return uniqueCoordinates;
    }

    public long getTotal() {
        return total;
    }
}
