/*
 * Static helpers that read typed values from the attributes of XOM elements for the project
 * readers. Each method looks up one or more attributes by name and converts the text. They differ
 * in what happens when an attribute is absent or malformed: some return a default or empty value,
 * some throw, and some log a warning through LOG. Apart from the shared logger the methods keep no
 * state, so they can be called in any order. channelFrom alone combines several attributes and
 * chooses between two encodings.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.project.writer.Attributes;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;

import java.text.ParseException;
import java.util.Optional;
import java.util.OptionalLong;

import nu.xom.Attribute;
import nu.xom.Element;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class AttributeParsers {
  private static final Logger LOG = Logger.getLogger(AttributeParsers.class);

  /**
   * The mac attribute is passed to MACAddress.parse as it is, so a missing attribute reaches the
   * parser as null.
   */
  public static MACAddress macFrom(Element cardElement) {
    return MACAddress.parse(cardElement.getAttributeValue("mac"));
  }



  public static String nameFrom(Element element) {
    return element.getAttributeValue("name");
  }

  /**
   * A missing description becomes an empty string, so this method never returns null; nameFrom and
   * stringFrom return null when the attribute is absent.
   */
  public static String descriptionFrom(Element element) {
    String attributeValue = element.getAttributeValue("description");
    return attributeValue == null ? "" : attributeValue;
  }
  
  public static String stringFrom(Element element, String key) {
    return element.getAttributeValue(key);
  }
  
  /**
   * Only presence is checked, so an attribute with an empty value still counts.
   */
  public static boolean hasAttribute(Element element, String attributeName) {
    if (element.getAttribute(attributeName) != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Applies the same null-to-empty rule as descriptionFrom to any attribute name; despite its name
   * it reads an attribute, not a child element.
   */
  public static String elementFrom(Element element, String attributeName) {
    String attributeValue = element.getAttributeValue(attributeName);
    return attributeValue == null ? "" : attributeValue;
  }

  public static OptionalLong legacyIdFrom(Element element) {
    return legacyIdFrom(element, "id");
  }

  /**
   * Returns empty both when the attribute is absent and when it is not a valid long, and no
   * exception escapes. For example "42" gives 42, while "a1b2" or the overflowing
   * "99999999999999999999" give empty.
   */
  public static OptionalLong legacyIdFrom(Element element, String attributeName) {
    String idString = element.getAttributeValue(attributeName);
    if (idString == null) {
      return OptionalLong.empty();
    }
    
    try {
      return OptionalLong.of(Long.parseLong(idString));
    } catch (NumberFormatException ex) {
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
   * Resolution order: if the attribute is absent and newIdIfUndefined is set, a fresh ID is made;
   * if it is absent otherwise, this throws. A value of digits only, e.g. "42", also yields a fresh
   * ID instead of being parsed, so that number is readable only through legacyIdFrom. Any other
   * value goes to ID.parse.
   */
  public static ID idFrom(Element element, String attributeName, boolean newIdIfUndefined) {
    String idString = element.getAttributeValue(attributeName);
    if (idString == null && newIdIfUndefined) {
      return new ID();
    }
    if (idString == null) {
      throw new RuntimeException("Required id attribute missing: " + attributeName);
    }
    
    if (StringUtils.isNumeric(idString)) {
      return new ID();
    }
    
    return ID.parse(idString);
  }

  /**
   * A missing attribute reads as 0, but a present non-integer value such as "2.5" throws
   * NumberFormatException.
   */
  public static int integerFrom(Element element, String attributeName) {
    String value = element.getAttributeValue(attributeName);
    return value == null ? 0 : Integer.parseInt(value);
  }
  
  /**
   * Stops at the first missing name; with no names given it returns true.
   */
  public static boolean allAttributesExist(Element element, String... attributeNames) {
    for (int i = 0; i < attributeNames.length; i++) {
      Attribute attribute = element.getAttribute(attributeNames[i]);
      if (attribute == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Strict form: Double.parseDouble throws NullPointerException when the attribute is absent and
   * NumberFormatException when it is not a number.
   */
  public static double doubleFrom(Element element, String attributeName) {
    return Double.parseDouble(element.getAttributeValue(attributeName));
  }

  /**
   * Lenient form: an absent attribute falls back silently, while a malformed value such as "abc"
   * logs a warning and also falls back, so no exception escapes.
   */
  public static double doubleFrom(Element element, String attributeName, double defaultValue) {
    String attrValue = element.getAttributeValue(attributeName);
    if (attrValue != null) {
      try {
        return Double.parseDouble(attrValue);
      } catch (NumberFormatException e) {
        LOG.warn("Could not parse attribute value. name:"+attributeName+" value:"+attrValue+". Using default " + defaultValue);
      }
    }
    
    return defaultValue;
  }

  /**
   * The attribute is read as a plain number of dB per metre and, as with the strict doubleFrom, it
   * must be present.
   */
  public static AttenuationFactor attenuationFrom(Element element, String attributeName) {
    return AttenuationFactor.dBPerMeter(Double.parseDouble(element.getAttributeValue(attributeName)));
  }

  /**
   * The attribute must be present and exactly one character long; for example "ab" throws
   * IllegalArgumentException.
   */
  public static char charFrom(Element element, String attributeName) {
    String strValue = element.getAttributeValue(attributeName);
    if (strValue.length() != 1) {
      throw new IllegalArgumentException("single character expected");
    }
    return strValue.charAt(0);
  }

  /**
   * Both x and y are required, because they are read with the throwing doubleFrom.
   */
  public static Point<Double> pointFrom(Element element) {
    double x = doubleFrom(element, "x");
    double y = doubleFrom(element, "y");
    return new Point<Double>(x, y);
  }

  /**
   * Chooses between two encodings. The readable format is used only when all four of
   * primaryNumber, primaryFrequencyMhz, centerNumber and bandwidthMhz are present. If any of them
   * is missing, the legacy channel and extensionChannel attributes are read instead; if those are
   * absent too, the default is returned.
   */
  public static Channel channelFrom(Element element, Channel defaultValue) {
    String primaryNumber = element.getAttributeValue("primaryNumber");
    String primaryFrequency = element.getAttributeValue("primaryFrequencyMhz");
    String centerNumber = element.getAttributeValue("centerNumber");
    String bandwidth = element.getAttributeValue("bandwidthMhz");

    if (primaryNumber != null && primaryFrequency != null && centerNumber != null && bandwidth != null) {
      // channels in readable (end-user) format, the new format
      Frequency frequency = Frequency.megaHertz(Double.parseDouble(primaryFrequency));
      boolean isBluetooth = isBluetooth(element);
      Channel primary = Channel.forFrequency(frequency, isBluetooth);
      // The primary channel is derived from the frequency, and primaryNumber serves only as a
      // consistency check; a mismatch returns the UnknownChannel singleton instead of a wide
      // channel.
      if (primary.getPrimaryNumber() != Integer.parseInt(primaryNumber)) {
        LOG.warn(String.format(
            "primaryNumber %s conflicts with primaryFrequencyMhz %s", primaryNumber, primaryFrequency));
        return UnknownChannel.getInstance();
      }
      return Channel.wide(
          primary,
          Integer.parseInt(centerNumber),
          ChannelBandwidth.fromValue(Integer.parseInt(bandwidth)));

    } else {
      // the old format where channel is the primary channel
      // and extensionChannel is the second part
      String legacyChannel = element.getAttributeValue("channel");
      String legacyExtensionChannel = element.getAttributeValue("extensionChannel");
      // When both legacy attributes are present, the result is a 40 MHz channel centred midway
      // between them. For example, channel 36 with extensionChannel 40 gives a centre of (36 + 40)
      // / 2 = 38; integer division truncates odd sums.
      if (legacyChannel != null && legacyExtensionChannel != null) {
        int primary = Integer.parseInt(legacyChannel);
        return Channel.wide(Channel.fromNumber(primary),
            (primary + Integer.parseInt(legacyExtensionChannel)) / 2,
            ChannelBandwidth.BW_40);
      } else if (legacyChannel != null) {
        // With only channel present, a single channel is built from its number; an
        // extensionChannel without channel is ignored here and the default is returned.
        return Channel.fromNumber(Integer.parseInt(legacyChannel));
      }
    }

    return defaultValue;
  }



  /**
   * True only when radioTechnology is exactly "bluetooth" (case-sensitive); an absent attribute or
   * any other value gives false.
   */
  private static boolean isBluetooth(Element element) {
    String radioTechnologyString = element.getAttributeValue("radioTechnology");
    boolean isBluetooth;
    if (radioTechnologyString != null && radioTechnologyString.equals("bluetooth")) {
      isBluetooth = true;
    } else {
      isBluetooth = false;
    }
    return isBluetooth;
  }

  /**
   * Reads extensionChannel on its own as a channel number, independent of the legacy handling in
   * channelFrom.
   */
  public static Channel extensionChannelFrom(Element element, Channel defaultValue) {
    String attributeValue = element.getAttributeValue("extensionChannel");
    if (attributeValue != null) {
      return Channel.fromNumber(Integer.parseInt(attributeValue));
    }

    return defaultValue;
  }

  /**
   * Boolean.parseBoolean gives true only for "true" in any letter case; an absent attribute or any
   * other text gives false.
   */
  public static boolean booleanFrom(Element element, String attributeName) {
    return Boolean.parseBoolean(element.getAttributeValue(attributeName));
  }

  /**
   * The default applies only when the attribute is absent; a present value such as "yes" still
   * parses to false.
   */
  public static boolean booleanFrom(Element element, String attributeName, boolean defaultValue) {
    String stringValue = element.getAttributeValue(attributeName);
    if (stringValue == null) {
      return defaultValue;
    }

    return Boolean.parseBoolean(stringValue);
  }

  /**
   * The text is parsed with UTCDateTimeFormat, and a ParseException is wrapped in an unchecked
   * RuntimeException so callers need not declare it.
   */
  public static TimePoint timeFrom(String timeStr) {
    try {
      return TimePoint.from(UTCDateTimeFormat.parse(timeStr));
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }
  
  public static TimePoint timeFrom(Element element, String attributeName) {
    return timeFrom(element.getAttributeValue(attributeName));
  }

  public static TimePoint timeFrom(Element element) {
    return timeFrom(element, "time");
  }

  /**
   * Null passes through unchanged. Otherwise XML entities are unescaped first, so
   * Attributes.removeAllControlCharactersFromString sees the unescaped text, including any
   * characters the entities produced.
   */
  public static String xmlDecode(String attributeValue) {
    if (attributeValue != null) {
      return Attributes.removeAllControlCharactersFromString(
          StringEscapeUtils.unescapeXml(attributeValue));
    }
    return attributeValue;
  }

  /**
   * Both an absent attribute and a value that WlanBand does not recognise give the default.
   */
  public static WlanBand bandFrom(Element element, WlanBand defaultValue) {
    String attributeValue = element.getAttributeValue("band");
    if (attributeValue == null) {
      return defaultValue;
    }

    return WlanBand.fromStringOptional(attributeValue).orElse(defaultValue);
  }

  /**
   * The value is read as metres; an absent attribute gives the default, but a malformed value
   * throws NumberFormatException.
   */
  public static Length antennaHeightFrom(Element element, Length defaultValue) {
    String attributeValue = element.getAttributeValue("antennaHeight");
    if (attributeValue == null) {
      return defaultValue;
    }
    
    return Length.metres(Double.valueOf(attributeValue));
  }

  /**
   * Presence is checked first so that a missing attribute gives the caller's default instead of
   * the 0 that integerFrom would return.
   */
  public static int spatialStreamCountFrom(Element element, int defaultValue) {
    if (element.getAttributeValue("spatialStreamCount") == null) {
      return defaultValue;
    }
    
    return AttributeParsers.integerFrom(element, "spatialStreamCount");
  }

  /**
   * Each replaceAll runs on the result of the previous one, and the patterns contain no regex
   * metacharacters, so they match literally; null is returned as it is.
   */
  public static String replaceHtmlCharactersWithWhiteSpaceCharacters(String text) {
    if (text != null) {
      return text.replaceAll("#x10;", "\n")
          .replaceAll("#x09;", "\t")
          .replaceAll("#x0D;", "\r")
          .replaceAll("#x20;", " ");
    }
    return text;
  }

  /**
   * An absent attribute and an unparseable value both give Optional.empty(), so callers cannot
   * tell the two cases apart.
   */
  public static Optional<Power> optionalPowerFrom(Element element, String attributeName) {
    String stringValue = element.getAttributeValue(attributeName);
    if (stringValue == null) {
      return Optional.empty();
    }

    try {
      return Optional.of(Power.parse(stringValue));
    } catch (ParseException e) {
      return Optional.empty();
    }
  }
}
