/*
 * Turns model values into XOM attributes and small child elements for the project XML writer. Each
 * value becomes a string: numbers via the JDK toString methods, times via the UTC formatter, IDs
 * via their parseable form, and durations as millisecond counts. Only the name and description
 * helpers pass text through XML 1.1 escaping and control-character removal. The helpers that take
 * an Element change it in place and add nothing for an unknown channel, an unknown position or a
 * non-GPS position. No state is kept between calls.
 */
package com.sellenia.sitesurvey.project.writer;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.gps.GpsCoordinate;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.model.angle.SexagesimalAngle;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.GpsPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;

import nu.xom.Attribute;
import nu.xom.Element;

import org.apache.commons.lang3.StringEscapeUtils;

public class Attributes {

    /**
     * Unlike stringAttribute, the text is XML-escaped and cleaned of control characters before it
     * is stored.
     */
    public static Attribute descriptionAttribute(String description) {
        return xmlEncodedAttribute("description", description);
    }

    /**
     * A NullID is rejected with a RuntimeException. Any other ID is written under "id" through the
     * two-argument overload, which does no such check.
     */
    public static Attribute idAttribute(ID id) {
        if (NullID.INSTANCE.equals(id)) {
            throw new RuntimeException("Can not add entity with NullID");
        }
        return idAttribute("id", id);
    }

    /**
     * Writes the decimal form directly, so 42 becomes id="42".
     */
    public static Attribute idAttribute(long id) {
        return new Attribute("id", "" + id);
    }

    /**
     * Same output as idAttribute(long), but with a caller-chosen attribute name.
     */
    public static Attribute idAttribute(String name, long id) {
        return longAttribute(name, id);
    }

    public static Attribute idAttribute(String name, ID id) {
        return new Attribute(name, id.toParseableString());
    }

    public static Attribute maxGainAttribute(double maxGain) {
        return doubleAttribute("maxGain", maxGain);
    }

    public static Attribute nameAttribute(String name) {
        return xmlEncodedAttribute("name", name);
    }

    /**
     * The TimePoint is converted to a java.util.Date and formatted by UTCDateTimeFormat.toUtcTime.
     */
    public static Attribute timeAttribute(String name, TimePoint time) {
        return new Attribute(name, UTCDateTimeFormat.toUtcTime(time.asJavaUtilDate()));
    }

    public static Attribute timeAttribute(TimePoint time) {
        return timeAttribute("time", time);
    }

    /**
     * Adds four attributes in place: primary channel number, primary frequency in MHz, center
     * channel number and bandwidth in MHz. An unknown channel adds none of them, so a reader must
     * treat all four as optional.
     */
    public static void appendChannelAttributes(Element result, Channel channel) {
        if (!channel.isKnown()) {
            return;
        }
        result.addAttribute(new Attribute("primaryNumber", Integer.toString(channel.getPrimaryNumber())));
        result.addAttribute(new Attribute("primaryFrequencyMhz", Integer.toString(channel.getPrimaryFrequency().toMegaHertz())));

        result.addAttribute(new Attribute("centerNumber", Integer.toString(channel.getCenterChannelNumber())));
        result.addAttribute(new Attribute("bandwidthMhz", Integer.toString(channel.getBandwidth().getBandwidthMHz())));
    }

    /**
     * The length is stored in metres through Double.toString, so 2.5 m is written as "2.5".
     */
    public static Attribute lengthAttribute(String name, Length length) {
        return doubleAttribute(name, length.toMetres());
    }

    public static Attribute attenuationFactorAttribute(AttenuationFactor attenuation) {
        // The value is the factor in dB per metre.
        return new Attribute("attenuation", Double.toString(attenuation.todBPerMeter()));
    }

    /**
     * The boxed Double is unboxed for Double.toString, so the argument must not be null.
     */
    public static Attribute attenuationAttribute(Double attenuation) {
        return new Attribute("totalAttenuation", Double.toString(attenuation));
    }

    /**
     * Escaping runs first. The regex then deletes every character still matching \p{Cntrl} from
     * the escaped text. A null value passes through both steps as null.
     */
    public static Attribute xmlEncodedAttribute(String name, String value) {
        String cleanValue = removeAllControlCharactersFromString(StringEscapeUtils.escapeXml11(value));
        return stringAttribute(name, cleanValue);
    }
    /**
     * Writes the Security's internal name.
     */
    public static Attribute securityAttribute(Security security) {
        return new Attribute("security", security.getInternalName());
    }

    public static Attribute wlanBandAttribute(WlanBand band) {
        return new Attribute("band", band.toString());
    }

    /**
     * The color is written as the RGB hex string produced by ColorUtils.
     */
    public static Attribute colorAttribute(Color color) {
        return new Attribute("color", ColorUtils.toRGBHexString(color));
    }

    /**
     * Unknown positions are skipped. Otherwise the map's ID goes into mapId, and the point's
     * coordinates are written as doubles in x and y.
     */
    public static void addPositionAttributes(Element result, Position position) {
        if (position.isUnknown()) {
            return;
        }
        Point<Double> point = position.getPoint();
        result.addAttribute(idAttribute("mapId", position.getMap().getId()));
        result.addAttribute(doubleAttribute("x", point.getX()));
        result.addAttribute(doubleAttribute("y", point.getY()));
    }

    /**
     * Appends latitude and longitude as child elements, not attributes. A Position that is not a
     * GpsPosition leaves the element unchanged.
     */
    public static void appendGpsElements(Element result, Position position) {
        if (!(position instanceof GpsPosition)) {
            return;
        }
        GpsPosition gpsPosition = (GpsPosition) position;
        result.appendChild(createGpsCoordinateElement("latitude", gpsPosition.getGpsPoint().getLatitude()));
        result.appendChild(createGpsCoordinateElement("longitude", gpsPosition.getGpsPoint().getLongitude()));
    }

    /**
     * Both ends of the interval are written as UTC time strings under "start" and "end".
     */
    public static void addTimeIntervalAttributes(Element result, TimeInterval timeInterval) {
        result.addAttribute(timeAttribute("start", timeInterval.start()));
        result.addAttribute(timeAttribute("end", timeInterval.end()));
    }

    /**
     * Splits the coordinate into integer degrees, integer minutes and double seconds, then adds
     * the quadrant's one-character shorthand as "hemisphere".
     */
    public static Element createGpsCoordinateElement(String elementName, GpsCoordinate coordinate) {
        Element result = new Element(elementName);
        SexagesimalAngle sexagesimalAngle = coordinate.getSexagesimalAngle();
        GpsCoordinate.Quadrant quadrant = coordinate.getQuadrant();
        result.addAttribute(integerAttribute("degrees", sexagesimalAngle.getDegreesComponent()));
        result.addAttribute(integerAttribute("minutes", sexagesimalAngle.getMinutesComponent()));
        result.addAttribute(doubleAttribute("seconds", sexagesimalAngle.getSecondsComponent()));
        result.addAttribute(charAttribute("hemisphere", quadrant.getShorthand()));
        return result;
    }

    public static Attribute charAttribute(String name, char value) {
        return new Attribute(name, Character.toString(value));
    }

    public static Attribute stringAttribute(String name, String value) {
        return new Attribute(name, value);
    }

    public static Attribute integerAttribute(String name, int value) {
        return stringAttribute(name, Integer.toString(value));
    }

    public static Attribute longAttribute(String name, long value) {
        return new Attribute(name, Long.toString(value));
    }

    public static Attribute doubleAttribute(String name, double value) {
        return new Attribute(name, Double.toString(value));
    }

    public static Attribute booleanAttribute(String name, boolean value) {
        return new Attribute(name, Boolean.toString(value));
    }

    /**
     * The duration is stored as the long millisecond count returned by TimeUtil.millisecondsFrom.
     */
    public static Attribute createDurationAttribute(String name, Duration duration) {
        return longAttribute(name, TimeUtil.millisecondsFrom(duration));
    }

    /**
     * Stores a relative time: the length of the interval from since to time, converted like any
     * duration. The name comes last in this overload.
     */
    public static Attribute createTimeAttribute(TimePoint since, TimePoint time, String name) {
        return createDurationAttribute(name, since.until(time).length());
    }

    public static Attribute createTimeAttribute(TimePoint since, TimePoint time) {
        return createTimeAttribute(since, time, "time");
    }

    /**
     * Adds the relative time under the default name "time".
     */
    public static void addTimeAttribute(Element result, TimePoint since, TimePoint time) {
        result.addAttribute(createTimeAttribute(since, time));
    }

    public static Attribute freezeTimeAttribute(TimePoint freezeTime) {
        return timeAttribute("freezeTime", freezeTime);
    }

    /**
     * In Java regex, \p{Cntrl} covers ASCII 0x00–0x1F and 0x7F, so "a\nb" becomes "ab". A null
     * input is returned as null.
     */
    public static String removeAllControlCharactersFromString(String str) {
        if (str != null) {
            str = str.replaceAll("[\\p{Cntrl}]", "");
        }
        return str;
    }

    /**
     * Each replacement works on the output of the one before it. A null input is returned
     * unchanged.
     */
    public static String replaceWhiteSpaceCharactersWithHtmlCharacters(String str) {
        if (str != null) {
            str = str.replaceAll("\n", "#x10;").replaceAll("\t", "#x09;").replaceAll("\r", "#x0D;").replaceAll(" ", "#x20;");
        }
        return str;
    }
}
