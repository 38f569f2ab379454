/*
 * Converts one NMEA text line into a GpsObservation, or into null when the line should be ignored.
 * transform trims the line, rejects bad checksums, then tries the RMC pattern and then the GLL
 * pattern. A match with status "A" yields latitude and longitude groups, which are parsed into
 * angles with hemisphere quadrants. When the FAA mode field is present, it reports simulated or
 * real data to the SimulatedGpsDetector, and sentences in simulation or "N" mode are dropped.
 * Observations are stamped with timeSource.now(), not with the time carried in the sentence.
 */
package com.sellenia.sitesurvey.gps;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.gps.GpsLogger;
import com.sellenia.commons.functors.Transformer;
import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.survey.model.angle.SexagesimalAngle;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class NmeaGpsObservationTransformer implements Transformer<String, GpsObservation>{

    private static final Logger LOGGER = GpsLogger.subLogger(NmeaGpsObservationTransformer.class);

    // FAA mode indicators
    private static final String SIMULATION_MODE_INDICATOR = "S";
    private static final String INVALID_MODE_INDICATOR = "N";
    private static final String ANYTHING_IN_FIELD_PATTERN = "[^,]*";
    private static final String TIMESTAMP_PATTERN = ANYTHING_IN_FIELD_PATTERN;
    private static final String VALID_STATUS_LINE_PATTERN = "A";
    private static final String COORDINATE_PATTERN = "\\d{1,6}.\\d{1,6}";
    private static final String HEMISPHERE_PATTERN = "[nsewNSEW]";
    private static final String SPEED_OVER_GROUND_PATTERN = ANYTHING_IN_FIELD_PATTERN;
    private static final String TRACK_MADE_GOOD_PATTERN = ANYTHING_IN_FIELD_PATTERN;
    private static final String DATE_PATTERN = ANYTHING_IN_FIELD_PATTERN;
    private static final String MAGENETIC_VARIATION_PATTERN = ANYTHING_IN_FIELD_PATTERN;
    private static final String MAGENETIC_VARIATION_DIRECTION_PATTERN = ANYTHING_IN_FIELD_PATTERN;
    private static final String FAA_MODE_INDICATOR_PATTERN = "[ADEMSN]";
    private static final String CHECKSUM_PATTERN = "(?:\\*[0-9a-fA-F]{1,2})?";
    private static final String EOL_PATTERN = "\\r?\\n?";

    /**
     * Groups 1 to 4 are latitude, its hemisphere, longitude and its hemisphere; group 5 is the
     * last FAA mode letter, if any. Only lines with status "A" match; any other status falls
     * through to null.
     */
    private static final Pattern RMC_PATTERN =
        Pattern.compile("^\\$GPRMC," +
              TIMESTAMP_PATTERN + "," +
              VALID_STATUS_LINE_PATTERN + "," +
              "(" + COORDINATE_PATTERN + ")" + "," + //latitude, group 1
              "(" + HEMISPHERE_PATTERN + ")" + "," + //latitude hemisphere, group 2
              "(" + COORDINATE_PATTERN + ")" + "," + //longitude, group 3
              "(" + HEMISPHERE_PATTERN + ")" + "," + //longitude hemisphere, group 4
              SPEED_OVER_GROUND_PATTERN + "," + //optional speed
              TRACK_MADE_GOOD_PATTERN + "," + //optional track
              DATE_PATTERN + "," + //optional date
              MAGENETIC_VARIATION_PATTERN + "," + //optional magnetic variation
              MAGENETIC_VARIATION_DIRECTION_PATTERN + ",?" + //optional magnetic variation direction
              "(" + FAA_MODE_INDICATOR_PATTERN + ")*,?" + //optional faa mode indicator, group 5
              CHECKSUM_PATTERN + //optional checksum
              EOL_PATTERN +
              "$"); //end of line

    /**
     * GLL puts the coordinates before the timestamp and status, but its groups are numbered as in
     * RMC, so handle reads both the same way.
     */
    private static final Pattern GLL_PATTERN =
        Pattern.compile("^\\$GPGLL," +
              "(" + COORDINATE_PATTERN + ")" + "," + //latitude, group 1
              "(" + HEMISPHERE_PATTERN + ")" + "," + //latitude hemisphere, group 2
              "(" + COORDINATE_PATTERN + ")" + "," + //longitude, group 3
              "(" + HEMISPHERE_PATTERN + ")" + "," + //longitude hemisphere, group 4
              TIMESTAMP_PATTERN + "," +
              VALID_STATUS_LINE_PATTERN + ",?" +
              "(" + FAA_MODE_INDICATOR_PATTERN + ")*,?" + //optional faa mode indicator, group 5
              CHECKSUM_PATTERN + //optional checksum
              EOL_PATTERN +
              "$"); //end of line

    private final TimeSource timeSource;
    private final SimulatedGpsDetector simulatedGpsDetector;

    public NmeaGpsObservationTransformer(TimeSource timeSource, SimulatedGpsDetector simulatedGpsDetector) {
        this.timeSource = timeSource;
        this.simulatedGpsDetector = simulatedGpsDetector;
    }

    @Override
    public GpsObservation transform(String rawGpsLine) {
        rawGpsLine = trimWhiteSpace(rawGpsLine);
        try {
            if (!NmeaCheckSum.isOk(rawGpsLine)){
                LOGGER.debug("Invalid checksum in sentence: " + rawGpsLine);
                return null;
            }

            Matcher nmea1Matcher = RMC_PATTERN.matcher(rawGpsLine);
            if (nmea1Matcher.matches()) {
                return handle(nmea1Matcher);
            }
            Matcher nmea2Matcher = GLL_PATTERN.matcher(rawGpsLine);
            if (nmea2Matcher.matches()) {
                return handle(nmea2Matcher);
            }
        } catch (ParseException e) {
            // Ignore
        }
        LOGGER.debug("ignoring NMEA sentence: " + rawGpsLine);
        return null;
    }

    private String trimWhiteSpace(String rawGpsLine) {
        // trim removes leading and trailing whitespace, including CR and LF; replaceAll then
        // removes any newline sequence still inside the string.
        return rawGpsLine.trim().replaceAll("\r*\n", "");
    }

    private GpsObservation handle(Matcher matcher) throws ParseException {
        if (shouldSkipObservationDueToMode(matcher)){
            return null;
        }
        return createGpsObservation(matcher);
    }

    private GpsObservation createGpsObservation(Matcher matcher) throws ParseException {
        String latitudeCoordinate = matcher.group(1);
        String latitudeHemisphere = matcher.group(2);
        String longitudeCoordinate = matcher.group(3);
        String longitudeHemisphere = matcher.group(4);

        Latitude latitude = new Latitude(parseSexsagecimal(latitudeCoordinate),
                                         Quadrant.quadrantForShorthand(latitudeHemisphere.charAt(0)));
        Longitude longitude = new Longitude(parseSexsagecimal(longitudeCoordinate),
                                            Quadrant.quadrantForShorthand(longitudeHemisphere.charAt(0)));

        return new GpsObservation(latitude, longitude, timeSource.now());
    }

    /**
     * Both patterns declare five groups, so the branch is taken for every match. Group 5 is null
     * when the sentence carries no mode letter; the detector is then left unchanged and the
     * observation is kept.
     */
    private boolean shouldSkipObservationDueToMode(Matcher matcher) {
        if (matcher.groupCount() > 4) {
            String mode = matcher.group(5);
            if (mode == null) {
                return false;
            }

            if (isSimulatedMode(mode)) {
                recordSimulatedModeObservation();
            } else {
                recordNonSimulatedModeObservation();
            }

            // Simulation state is recorded before the skip decision, so even dropped simulated
            // sentences update the detector.
            if (isUnrealiableObservationMode(mode)) {
                return true;
            }
        }
        return false;
    }

    private boolean isUnrealiableObservationMode(String mode) {
        return isSimulatedMode(mode) || isInvalidMode(mode);
    }

    private boolean isInvalidMode(String mode) {
        return mode.equalsIgnoreCase(INVALID_MODE_INDICATOR);
    }

    private boolean isSimulatedMode(String mode) {
        return mode.equalsIgnoreCase(SIMULATION_MODE_INDICATOR);
    }

    private void recordSimulatedModeObservation() {
        simulatedGpsDetector.gotSimulatedNmeaSentence();
    }

    private void recordNonSimulatedModeObservation() {
        simulatedGpsDetector.gotRealNmeaSentence();
    }

    private SexagesimalAngle parseSexsagecimal(String sexagesimalCoordinate) throws ParseException {
        return SexagesimalAngle.parseNmeaStyle(sexagesimalCoordinate);
    }

}
