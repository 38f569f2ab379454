/*
 * Holds the three parts as given, with no range checks. parseNmeaStyle splits NMEA text at the two
 * digits before the point. For "4807.038" the point is at 4, so degrees are 48 and minutes are
 * 7.038. That gives 7 whole minutes and 0.038 × 60 = 2.28 seconds.
 */
package com.sellenia.survey.model.angle;

import java.text.ParseException;
import java.util.Objects;

/**
 * An angle in degrees, minutes and seconds.
 */
public class SexagesimalAngle {

    private final int degrees;
    private final int minutes;
    private final double seconds;

    public SexagesimalAngle(int degrees, int minutes, double seconds) {
        this.degrees = degrees;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Parses the NMEA form "dddmm.mmmm": the two digits before the point and the fraction are
     * minutes, the digits before them degrees.
     */
    public static SexagesimalAngle parseNmeaStyle(String text) throws ParseException {
        int point = text.indexOf('.');
        if (point < 0) {
            point = text.length();
        }
        // With fewer than two digits before the point there are no whole minutes to read, so "5.0"
        // is rejected.
        if (point < 2) {
            throw new ParseException("not an NMEA angle: " + text, 0);
        }
        try {
            // For "07.5" the point is at 2, so degrees are 0 and 30 seconds come from the
            // fraction.
            int degrees = point == 2 ? 0 : Integer.parseInt(text.substring(0, point - 2));
            double minutes = Double.parseDouble(text.substring(point - 2));
            int wholeMinutes = (int) minutes;
            return new SexagesimalAngle(degrees, wholeMinutes, (minutes - wholeMinutes) * 60.0);
        } catch (NumberFormatException e) {
            throw new ParseException("not an NMEA angle: " + text, 0);
        }
    }

    public int getDegreesComponent() {
        return degrees;
    }

    public int getMinutesComponent() {
        return minutes;
    }

    public double getSecondsComponent() {
        return seconds;
    }

    public double toDegrees() {
        // Continuing the example: 48 + 7/60 + 2.28/3600 ≈ 48.1173.
        return degrees + minutes / 60.0 + seconds / 3600.0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SexagesimalAngle)) return false;
        SexagesimalAngle that = (SexagesimalAngle) o;
        // Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, which matches
        // Double.hashCode.
        return degrees == that.degrees && minutes == that.minutes && Double.compare(seconds, that.seconds) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(degrees, minutes, seconds);
    }

    @Override
    public String toString() {
        // %.2f uses the default locale, so the decimal separator may be a comma.
        return String.format("%d\u00b0%d'%.2f\"", degrees, minutes, seconds);
    }
}
