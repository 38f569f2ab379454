/*
 * Writes a reference point element with the writer's Attributes.createGpsCoordinateElement and
 * reads it back with GpsParser.parseGpsPoint, for one complete point and one without a longitude.
 */
package com.sellenia.sitesurvey.project.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sellenia.gps.GpsCoordinate;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.gps.NullGpsPoint;
import com.sellenia.sitesurvey.project.writer.Attributes;
import com.sellenia.survey.model.angle.SexagesimalAngle;

import nu.xom.Element;

import org.junit.Test;

/**
 * GPS coordinates of reference points and positions in 1.x project files are read back as the project writer
 * writes them.
 */
public class GpsParserTest {

    @Test
    public void writtenCoordinatesAreReadBackAndMissingOnesGiveNoPoint() {
        // 33° 51' 54.5" south and 151° 12' 34.25" east; the fractional seconds check that the
        // written form keeps decimals.
        GpsPoint point = new GpsPoint(new Latitude(new SexagesimalAngle(33, 51, 54.5), GpsCoordinate.Quadrant.SOUTH),
                new Longitude(new SexagesimalAngle(151, 12, 34.25), GpsCoordinate.Quadrant.EAST));
        Element referencePoint = new Element("referencePoint");
        referencePoint.appendChild(Attributes.createGpsCoordinateElement("latitude", point.getLatitude()));
        referencePoint.appendChild(Attributes.createGpsCoordinateElement("longitude", point.getLongitude()));

        // Checks equality, not identity: the parser builds a new point from the two child
        // elements.
        assertEquals(point, new GpsParser().parseGpsPoint(referencePoint));

        Element withoutLongitude = new Element("referencePoint");
        withoutLongitude.appendChild(Attributes.createGpsCoordinateElement("latitude", point.getLatitude()));
        // With one coordinate missing, the parser returns the shared NullGpsPoint instance instead
        // of a half-filled point.
        assertSame(NullGpsPoint.INSTANCE, new GpsParser().parseGpsPoint(withoutLongitude));
    }
}
