/*
 * Static helpers that read typed values from the attributes of XOM elements: MAC address, name, ID
 * and legacy numeric id, int, double, char, boolean, point, channel and UTC time. Many of them
 * pass the raw attribute string straight to a standard parser, so an absent attribute becomes that
 * parser's exception. legacyIdFrom, idFrom, allAttributesExist and the defaulting channelFrom
 * handle absence explicitly.
 */
package com.sellenia.sitesurvey.project.reader.v1dot3;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;

import java.text.ParseException;
import java.util.OptionalLong;
import java.util.UUID;

import nu.xom.Attribute;
import nu.xom.Element;

import org.apache.commons.lang3.StringUtils;

public class AttributeParsers {
    public static MACAddress macFrom(Element cardElement) {
        return MACAddress.parse(cardElement.getAttributeValue("mac"));
    }

    public static String nameFrom(Element element) {
        return element.getAttributeValue("name");
    }
    public static OptionalLong legacyIdFrom(Element element) {
        return legacyIdFrom(element, "id");
    }
    /**
     * Never throws. It returns empty for an absent attribute and for text Long.parseLong rejects:
     * "17" gives 17, but "abc" or an out-of-range number gives empty.
     */
    public static OptionalLong legacyIdFrom(Element element, String attributeName) {
        String idString = element.getAttributeValue(attributeName);
        if (idString == null) {
            return OptionalLong.empty();
        }
        try {
            return OptionalLong.of(Long.parseLong(idString));
        }
        catch (NumberFormatException ex) {
            return OptionalLong.empty();
        }
    }
    public static ID idFrom(Element element) {
        return idFrom(element, "id");
    }
    /**
     * The attribute is required; an absent one throws RuntimeException naming it. A value
     * StringUtils.isNumeric accepts, such as "17", is not parsed but replaced by an ID built from
     * a random UUID, and the number stays readable through legacyIdFrom. Other values go to
     * ID.parse.
     */
    public static ID idFrom(Element element, String attributeName) {
        String idString = element.getAttributeValue(attributeName);
        if (idString == null) {
            throw new RuntimeException("Required id attribute missing: " + attributeName);
        }
        if (StringUtils.isNumeric(idString)) {
            return new ID(UUID.randomUUID());
        }
        return ID.parse(idString);
    }

    /**
     * Integer.parseInt throws NumberFormatException for an absent value or a non-integer such as
     * "3.5".
     */
    public static int integerFrom(Element element, String attributeName) {
        return Integer.parseInt(element.getAttributeValue(attributeName));
    }

    /**
     * Returns false at the first absent name. An empty name list returns true.
     */
    static boolean allAttributesExist(Element element, String... attributeNames) {
        for (int i = 0; i < attributeNames.length; i++) {
            Attribute attribute = element.getAttribute(attributeNames[i]);
            if (attribute == null) {
                return false;
            }
        }
        return true;
    }

    public static double doubleFrom(Element element, String attributeName) {
        return Double.parseDouble(element.getAttributeValue(attributeName));
    }

    /**
     * Anything but exactly one character throws IllegalArgumentException. An absent attribute
     * throws NullPointerException on the length call.
     */
    static char charFrom(Element element, String attributeName) {
        String strValue = element.getAttributeValue(attributeName);
        if (strValue.length() != 1) {
            throw new IllegalArgumentException("single character expected");
        }
        return strValue.charAt(0);
    }

    /**
     * Requires numeric x and y attributes; doubleFrom throws otherwise.
     */
    static Point<Double> pointFrom(Element element) {
        double x = doubleFrom(element, "x");
        double y = doubleFrom(element, "y");

        return new Point<>(x, y);
    }

    /**
     * The channel attribute is required: a missing or non-integer value makes Integer.parseInt
     * throw.
     */
    protected static Channel channelFrom(Element element) {
        String attributeValue = element.getAttributeValue("channel");
        return Channel.fromNumber(Integer.parseInt(attributeValue));
    }

    /**
     * Falls back to defaultValue only when the attribute is absent. Malformed text still throws.
     */
    protected static Channel channelFrom(Element element, Channel defaultValue) {
        String attributeValue = element.getAttributeValue("channel");
        if (attributeValue == null) {
            return defaultValue;
        }
        return Channel.fromNumber(Integer.parseInt(attributeValue));
    }

    static boolean booleanFrom(Element element, String attributeName) {
        return Boolean.parseBoolean(element.getAttributeValue(attributeName));
    }

    /**
     * Wraps the checked ParseException in a RuntimeException so callers need not declare it.
     */
    protected static TimePoint timeFrom(String timeStr) {
        try {
            // parse the UTC date and time and then convert it into a TimePoint
            return TimePoint.from(UTCDateTimeFormat.parse(timeStr));
        }
        catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    protected static TimePoint timeFrom(Element element, String attributeName) {
        return timeFrom(element.getAttributeValue(attributeName));
    }

    protected static TimePoint timeFrom(Element element) {
        return timeFrom(element, "time");
    }

}
