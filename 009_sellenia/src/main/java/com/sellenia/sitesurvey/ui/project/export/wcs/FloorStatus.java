/*
 * Sorts a floor's readiness for calibration export by whether it was surveyed and by its data
 * point counts; each value carries a localized description.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.locale.Messages;

public enum FloorStatus {

    NOT_SEEN(Messages.getString("FloorStatus.NoSuitableAccessPointsHeardStatusText")),
    NOT_ENOUGH_COVERAGE(Messages.getString("FloorStatus.NotEnoughSurveyedAreaStatusText")),
    NOT_ENOUGH_DATA(Messages.getString("FloorStatus.NotEnoughMeasurementsStatusText")),
    NO_SURVEYS(Messages.getString("FloorStatus.NoSurveysStatusText")),
    OK("");

    private final String description;

    private FloorStatus(String description) {
        this.description = description;

    }

    public String describe() {
        return description;
    }

    /**
     * The checks run in a fixed order and the first one that fails wins: not surveyed, then zero
     * coordinates or zero points, then fewer than 50 unique coordinates, then fewer than 150
     * points. For example, a surveyed floor with 60 coordinates and 120 points gives
     * NOT_ENOUGH_DATA.
     */
    public static FloorStatus getStatus(DataPointCount dataPointCount, boolean surveyed) {
        if (!surveyed) {
            return NO_SURVEYS;
        } else if (dataPointCount.getUniqueCoordinates() == 0 || dataPointCount.getTotal() == 0) {
            return NOT_SEEN;
        } else if (dataPointCount.getUniqueCoordinates() < 50) {
            return NOT_ENOUGH_COVERAGE;
        } else if (dataPointCount.getTotal() < 150) {
            return NOT_ENOUGH_DATA;
        } else {
            return OK;
        }
    }

}
