/*
 * Checks that NMEA sentences become GPS observations stamped with the injected clock's time, and
 * that a bad checksum, a no-fix status, a GGA sentence or a simulated or invalid mode all give
 * null. The sentence helper frames each body with its computed checksum. An anonymous detector
 * shares two counters with the test, so each test can check how many sentences were reported as
 * real or as simulated. JUnit makes a new instance for each test method, so both counters start at
 * zero.
 */
package com.sellenia.sitesurvey.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.domainlanguage.time.TimePoint;
import com.sellenia.gps.GpsCoordinate.Quadrant;

import org.junit.Test;

public class NmeaGpsObservationTransformerTest {

    /**
     * A fixed clock, so the observation's time point can be compared by equality.
     */
    private static final TimePoint NOW = TimePoint.from(1_000_000L);

    /**
     * Incremented by the detector's callbacks below; read by the assertions.
     */
    private int simulated;
    private int real;

    /**
     * The clock lambda always returns NOW, so an observation carries the time it was received, not
     * the UTC field inside the sentence.
     */
    private final NmeaGpsObservationTransformer transformer = new NmeaGpsObservationTransformer(() -> NOW,
            new SimulatedGpsDetector() {
                @Override
                public void gotRealNmeaSentence() {
                    real++;
                }

                @Override
                public void gotSimulatedNmeaSentence() {
                    simulated++;
                }
            });

    private static String sentence(String body) {
        // Frames the body as "$body*HH\r\n": the checksum is computed over the body alone, without
        // the $ or *, and printed as two uppercase hex digits, so a checksum of 10 becomes "0A".
        return "$" + body + "*" + String.format("%02X", NmeaCheckSum.calculateCheckSum(body)) + "\r\n";
    }

    @Test
    public void rmcSentenceBecomesObservationAtReceiveTime() {
        GpsObservation observation = transformer.transform(
                sentence("GPRMC,082821.000,A,6009.500,N,02454.250,W,0.00,71.11,190208,,,A"));

        // 6009.500 is ddmm.mmm: 60 degrees and 9.5 minutes, so 9 minutes and 0.5 × 60 = 30.0
        // seconds.
        assertEquals(60, observation.getLatitude().getSexagesimalAngle().getDegreesComponent());
        assertEquals(9, observation.getLatitude().getSexagesimalAngle().getMinutesComponent());
        assertEquals(30.0, observation.getLatitude().getSexagesimalAngle().getSecondsComponent(), 1e-9);
        assertEquals(Quadrant.NORTH, observation.getLatitude().getQuadrant());
        // W makes the longitude negative: 02454.250 is 24 degrees plus 54.25 / 60 minutes, about
        // -24.904 degrees.
        assertEquals(-(24 + 54.25 / 60), observation.getLongitude().toDegrees(), 1e-9);
        assertEquals(NOW, observation.getTimePoint());
        // Mode A at the end of the RMC sentence counts as one real sentence.
        assertEquals(1, real);
    }

    @Test
    public void gllSentenceWithoutChecksumIsRead() {
        // No "*HH" part, yet the sentence is still read.
        GpsObservation observation = transformer.transform("$GPGLL,4916.45,S,12311.12,E,225444,A\r\n");
        assertEquals(Quadrant.SOUTH, observation.getLatitude().getQuadrant());
        // 12311.12 gives 123 whole degrees.
        assertEquals(123, observation.getLongitude().getSexagesimalAngle().getDegreesComponent());
    }

    @Test
    public void unusableSentencesGiveNothing() {
        String good = sentence("GPRMC,082821.000,A,6009.500,N,02454.250,E,0.00,71.11,190208,,,A");
        // Overwrites the two checksum digits with 00, and on the next line with the non-hex ZZ;
        // both variants must give null.
        String badChecksum = good.replaceFirst("\\*..", "*00");
        assertNull(transformer.transform(badChecksum));
        assertNull(transformer.transform(good.replaceFirst("\\*..", "*ZZ")));
        // status V: no fix
        assertNull(transformer.transform(sentence("GPRMC,082821.000,V,6009.500,N,02454.250,E,0.00,71.11,190208,,,N")));
        // A GGA sentence with a correct checksum still gives no observation.
        assertNull(transformer.transform(sentence("GPGGA,082821.000,6009.500,N,02454.250,E,1,08,0.9,10.0,M,,,,")));
    }

    @Test
    public void simulatedAndInvalidModesAreDroppedButCounted() {
        // Mode S is dropped and counted as simulated, while mode N is dropped yet counted as real;
        // the counters follow the mode, not whether an observation was made.
        assertNull(transformer.transform(sentence("GPRMC,082821.000,A,6009.500,N,02454.250,E,0.00,71.11,190208,,,S")));
        assertNull(transformer.transform(sentence("GPRMC,082821.000,A,6009.500,N,02454.250,E,0.00,71.11,190208,,,N")));
        assertEquals(1, simulated);
        assertEquals(1, real);
    }
}
