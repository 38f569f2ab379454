package com.sellenia.sitesurvey.project.reader;

import com.sellenia.gps.GpsCoordinate;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.gps.NullGpsPoint;
import com.sellenia.survey.model.angle.SexagesimalAngle;

import nu.xom.Element;

/**
 * Reads a GPS point from the "latitude" and "longitude" child elements of an element, each with degrees,
 * minutes, seconds and a hemisphere character (as the project writer's Attributes.createGpsCoordinateElement
 * writes them).
 */
public class GpsParser {

    /**
     * Without both child elements, the null GPS point.
     */
    public GpsPoint parseGpsPoint(Element element) {
        Element latitude = element.getFirstChildElement("latitude");
        Element longitude = element.getFirstChildElement("longitude");
        if (latitude == null || longitude == null) {
            return NullGpsPoint.INSTANCE;
        }
        return new GpsPoint(new Latitude(angleFrom(latitude), quadrantFrom(latitude)),
                new Longitude(angleFrom(longitude), quadrantFrom(longitude)));
    }

    private static SexagesimalAngle angleFrom(Element coordinate) {
        return new SexagesimalAngle(AttributeParsers.integerFrom(coordinate, "degrees"),
                AttributeParsers.integerFrom(coordinate, "minutes"),
                AttributeParsers.doubleFrom(coordinate, "seconds"));
    }

    private static GpsCoordinate.Quadrant quadrantFrom(Element coordinate) {
        return GpsCoordinate.Quadrant.quadrantForShorthand(AttributeParsers.charFrom(coordinate, "hemisphere"));
    }
}
