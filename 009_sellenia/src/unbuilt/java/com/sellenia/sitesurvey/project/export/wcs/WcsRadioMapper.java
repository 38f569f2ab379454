/*
 * Turns one simulated Wi-Fi radio into a Radio element in the export namespace. It fills
 * attributes for band, channel mode, antenna name, type and mode, angles in radians, gain, base
 * MAC address and transmit power. createRadio runs each add step on the same element, and only the
 * channel step can also append a ChannelDefinition child. Antenna names come from the first
 * mapping entry whose antenna type is similar to the radio's, with an unknown mapping as the
 * fallback.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.util.Map;

import nu.xom.Attribute;
import nu.xom.Element;

public class WcsRadioMapper {

    public static Element createRadio(SimulatedWifiRadio radio, String uniqueId, WcsAntennaTypesMapping mapping) {
        final Element element = new Element("Radio", WcsUtil.NS);
        addUniqueId(element, uniqueId);
        addIfType(radio, element);
        addChannelAssignment(radio, element);
        addAntennaNameAndType(radio, element, mapping);
        addAntennaMode(radio, element);
        addAzimuthAngle(radio, element);
        addElevationAngle(radio, element);
        addAntennaGain(element);
        addBaseRadioMACAddress(element);
        addTxPowerLevel(radio, element);
        addChannelDefinition(radio, element);

        return element;
    }

    /**
     * The child is appended only for a known channel, which is the same test that makes
     * channelAssignment "Static", so a dynamic radio gets no child.
     */
    private static void addChannelDefinition(SimulatedWifiRadio radio, final Element element) {
        final Channel channel = radio.getChannel();
        if (channel.isKnown()) {
            final Element channelDefinitionElement = new Element("ChannelDefinition", WcsUtil.NS);
            channelDefinitionElement.addAttribute(new Attribute("channelNumber", Integer.toString(channel.getPrimaryNumber())));
            element.appendChild(channelDefinitionElement);
        }
    }

    private static void addTxPowerLevel(SimulatedWifiRadio radio, final Element element) {
        element.addAttribute(new Attribute("txPowerLevel", radio.getTransmitPower().toDbmString()));
    }

    private static void addBaseRadioMACAddress(final Element element) {
        element.addAttribute(new Attribute("baseRadioMACAddress", baseRadioMACAddress()));
    }

    private static void addUniqueId(final Element element, String uniqueId) {
        element.addAttribute(new Attribute("uniqueId", uniqueId));
    }

    private static void addAntennaGain(final Element element) {
        element.addAttribute(new Attribute("antennaGain", antennaGain()));
    }

    private static void addElevationAngle(SimulatedRadio radio, final Element element) {
        element.addAttribute(new Attribute("elevationAngle", elevationAngle(radio)));
    }

    private static void addAntennaMode(SimulatedRadio radio, final Element radioElement) {
        radioElement.addAttribute(new Attribute("antennaMode", antennaMode(radio)));
    }

    private static void addAzimuthAngle(SimulatedRadio radio, final Element element) {
        element.addAttribute(new Attribute("azimuthAngle", azimuthAngle(radio)));
    }

    private static void addAntennaNameAndType(SimulatedWifiRadio radio, final Element element, WcsAntennaTypesMapping mapping) {
        WcsMapping wcsMapping = findWcsMapping(radio.getAntennaType(), mapping);
        element.addAttribute(new Attribute("antennaName", wcsMapping.getAntennaName()));
        element.addAttribute(new Attribute("antennaType", wcsMapping.getAntennaType()));
    }

    /**
     * Entries are tried in the order getEntries yields them and the first similar key wins, so of
     * two similar keys the earlier one decides; when nothing matches the method returns
     * UNKNOWN_WCS_MAPPING rather than null.
     */
    private static WcsMapping findWcsMapping(final AntennaType antennaType, WcsAntennaTypesMapping mapping) {
        for (Map.Entry<AntennaType, WcsMapping> entry : mapping.getEntries()) {
            if (entry.getKey().isSimilar(antennaType)) {
                return entry.getValue();
            }
        }

        return UnknownWcsMapping.UNKNOWN_WCS_MAPPING;
    }

    private static void addChannelAssignment(final SimulatedWifiRadio radio, final Element element) {
        element.addAttribute(new Attribute("channelAssignment", channelAssignment(radio)));
    }

    private static void addIfType(final SimulatedWifiRadio radio, final Element element) {
        element.addAttribute(new Attribute("ifType", ifType(radio)));
    }

    /**
     * Only the FIVE band yields the a/n label; every other band, a null one included, gets the
     * b/g/n label because FIVE.equals(null) is false.
     */
    private static String ifType(final SimulatedRadio radio) {
        if (FrequencyBand.FIVE.equals(radio.getAntennaType().getFrequencyBand())) {
            return FIVE_GHz;
        }
        return TWO_GHz;
    }

    private static String channelAssignment(final SimulatedWifiRadio radio) {
        return radio.getChannel().isKnown() ? "Static" : "Dynamic";
    }

    /**
     * Every radio gets the same value; the radio's antenna is not consulted.
     */
    private static String antennaGain() {
        return "0";
    }

    /**
     * Adds 270 degrees, wraps once if the sum is past 360, then converts to radians. Direction 100
     * gives 370, which wraps to 10 degrees. Direction 90 gives exactly 360, which is kept because
     * the test is strictly greater than.
     */
    private static String azimuthAngle(SimulatedRadio radio) {
        double value = radio.getAntennaDirection() + 270;
        if (value > 360) {
            value -= 360;
        }
        return String.valueOf(Angle.degrees(value).toRadianValue());
    }

    /**
     * The tilt already includes the mounting offset and is read as degrees before conversion, so
     * 90 becomes about 1.5708.
     */
    private static String elevationAngle(SimulatedRadio radio) {
        return String.valueOf(Angle.degrees(radio.getAntennaTiltWithMountingOffset()).toRadianValue());
    }

    private static String baseRadioMACAddress() {
        return "00:00:00:00:00:00";
    }

    /**
     * Directional antennas are written as a sector and all others as omnidirectional.
     */
    private static String antennaMode(final SimulatedRadio radio) {
        return radio.getAntennaType().isDirectional() ? "Sector A" : "Omni";
    }

    /**
     * The interface type strings that ifType writes for the FIVE band and for every other band.
     */
    private static final String TWO_GHz = "802.11 b/g/n";
    private static final String FIVE_GHz = "802.11 a/n";
}
