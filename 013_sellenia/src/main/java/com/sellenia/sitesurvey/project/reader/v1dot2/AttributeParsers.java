/*
 * Static helpers that read typed values from the attributes of XOM elements: MAC address, name, ID
 * and legacy numeric id, int, double, char, boolean, point, channel and UTC time. Several of them
 * pass the raw attribute string straight to a parser, so an absent attribute shows up as whatever
 * that parser does with null. Only legacyIdFrom, idFrom, allAttributesExist and the defaulting
 * channelFrom check for absence explicitly.
 */
package com.sellenia.sitesurvey.project.reader.v1dot2;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;

import java.text.ParseException;
import java.util.OptionalLong;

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
     * Returns empty both when the attribute is absent and when it is not a valid long, so callers
     * never see a parse exception. For example, "42" gives 42, while "a1b2" or a value beyond
     * Long.MAX_VALUE gives empty.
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
    public static ID idFrom(Element element, boolean newIdIfUndefined) {
        return idFrom(element, "id", newIdIfUndefined);
    }
    public static ID idFrom(Element element, String attributeName) {
        return idFrom(element, attributeName, false);
    }
    /**
     * A missing attribute throws unless newIdIfUndefined is set, in which case a fresh ID is
     * created. A value that StringUtils.isNumeric accepts, such as "42", also gets a fresh ID
     * rather than being parsed; the number can still be read through legacyIdFrom. Any other value
     * goes to ID.parse.
     */
    public static ID idFrom(Element element, String attributeName, boolean newIdIfUndefined) {
        String idString = element.getAttributeValue(attributeName);
        if (idString == null && !newIdIfUndefined) {
            throw new RuntimeException("Required id attribute missing: " + attributeName);
        }
        if (idString == null || StringUtils.isNumeric(idString)) {
            return new ID();
        }
        return ID.parse(idString);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the attribute is absent or is not a whole
     * number, for example "3.5".
     */
    static int integerFrom(Element element, String attributeName) {
        return Integer.parseInt(element.getAttributeValue(attributeName));
    }

    /**
     * Stops and returns false at the first name that is absent. With no names passed, it returns
     * true.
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

    static double doubleFrom(Element element, String attributeName) {
        return Double.parseDouble(element.getAttributeValue(attributeName));
    }

    /**
     * The attribute must hold exactly one character; any other length throws
     * IllegalArgumentException. An absent attribute throws NullPointerException when its length is
     * taken.
     */
    static char charFrom(Element element, String attributeName) {
        String strValue = element.getAttributeValue(attributeName);
        if (strValue.length() != 1) {
            throw new IllegalArgumentException("single character expected");
        }
        return strValue.charAt(0);
    }

    /**
     * Both x and y must be present and numeric. Otherwise doubleFrom throws before the Point is
     * built.
     */
    static Point<Double> pointFrom(Element element) {
        double x = doubleFrom(element, "x");
        double y = doubleFrom(element, "y");

        return new Point<>(x, y);
    }

    /**
     * The channel attribute is required here: Integer.parseInt throws NumberFormatException when
     * it is absent or not a whole number.
     */
    protected static Channel channelFrom(Element element) {
        String attributeValue = element.getAttributeValue("channel");
        return Channel.fromNumber(Integer.parseInt(attributeValue));
    }

    /**
     * Only an absent attribute falls back to defaultValue. A present but non-numeric value still
     * throws NumberFormatException.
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
     * ParseException is checked, so it is wrapped in an unchecked RuntimeException and callers
     * need not declare it.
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
