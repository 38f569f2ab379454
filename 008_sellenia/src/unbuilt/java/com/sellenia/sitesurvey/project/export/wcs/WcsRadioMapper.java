/*
 * Turns one simulated radio into a "Radio" element. It sets the interface type from the antenna's
 * frequency band and a static or dynamic channel assignment. It adds antenna names from the first
 * similar entry in the shared WcsAntennaTypesMapping table, the antenna mode, azimuth and
 * elevation in radians, transmit power, a fixed gain of "0" and an all-zero MAC string. A
 * ChannelDefinition child is added only for a known channel. The radio's Position child is
 * appended afterwards by WcsAccessPointMapper.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.wifi.Channel;

import java.util.Map;

import nu.xom.Attribute;
import nu.xom.Element;

public class WcsRadioMapper {
    
    /**
     * Labels returned by ifType; any band other than FrequencyBand.FIVE gets TWO_GHz.
     */
    private static final String TWO_GHz = "802.11 b/g/n";
    private static final String FIVE_GHz = "802.11 a/n";

    public static Element createRadio(SimulatedRadio radio, String uniqueId) {
        Element result = new Element("Radio", "http://importexport.cisco.com/1.0");
        result.addAttribute(new Attribute("uniqueId", uniqueId));
        result.addAttribute(new Attribute("ifType", ifType(radio)));
        result.addAttribute(new Attribute("channelAssignment", channelAssignment(radio)));
        // Uses the shared singleton table, not the mapping map given to WcsAccessPointMapper.
        WcsMapping wcsMapping = findWcsMapping(radio.getAntennaType());
        result.addAttribute(new Attribute("antennaName", wcsMapping.getAntennaName()));
        result.addAttribute(new Attribute("antennaType", wcsMapping.getAntennaType()));
        result.addAttribute(new Attribute("antennaMode", antennaMode(radio)));
        result.addAttribute(new Attribute("azimuthAngle", azimuthAngle(radio)));
        result.addAttribute(new Attribute("elevationAngle", elevationAngle(radio)));
        result.addAttribute(new Attribute("antennaGain", antennaGain()));
        result.addAttribute(new Attribute("baseRadioMACAddress", baseRadioMACAddress()));
        result.addAttribute(new Attribute("txPowerLevel", radio.getTransmitPower().toDbmString()));

        Channel channel = radio.getChannel();
        // Mirrors channelAssignment: a known channel means "Static" plus this child, otherwise
        // "Dynamic" with no child.
        if (channel.isKnown()) {
            Element channelDefinition = new Element("ChannelDefinition", "http://importexport.cisco.com/1.0");
            channelDefinition.addAttribute(new Attribute("channelNumber", Integer.toString(channel.getNumber())));
            result.appendChild(channelDefinition);
        }
        
        return result;
    }

    private static String antennaMode(SimulatedRadio radio) {
        if (radio.getAntennaType().isDirectional()) {
            return "Sector A";
        }
        return "Omni";
    }

    /**
     * Linear scan with isSimilar; the first match in HashMap iteration order is returned, else the
     * unknown mapping.
     */
    private static WcsMapping findWcsMapping(AntennaType essAntennaType) {
        final Map<AntennaType, WcsMapping> mappings = WcsAntennaTypesMapping.INSTANCE.getMappings();
        for (Map.Entry<AntennaType, WcsMapping> each : mappings.entrySet()) {
            if (each.getKey().isSimilar(essAntennaType)) {
                WcsMapping wcsMapping = each.getValue();
                return wcsMapping;
            }
        }
        return UnknownWcsMapping.UNKNOWN_WCS_MAPPING;
    }

    private static String antennaGain() {
        return "0";
    }

    private static String channelAssignment(SimulatedRadio radio) {
        if (radio.getChannel().isKnown()) {
            return "Static";
        }
        return "Dynamic";
    }

    private static String baseRadioMACAddress() {
        return "00:00:00:00:00:00";
    }

    private static String elevationAngle(SimulatedRadio radio) {
        // The tilt is taken as degrees and written as radians.
        return String.valueOf(com.sellenia.sitesurvey.model.accesspoint.Angle.degrees(radio.getAntennaTilt()).toRadianValue());
    }

    private static String azimuthAngle(SimulatedRadio radio) {
        // Rotates the direction by 270 degrees and wraps values above 360. For example, 100 gives
        // 370, which becomes 10 degrees; 90 gives exactly 360, which is kept rather than wrapped
        // to 0.
        double value = radio.getAntennaDirection() + 270;
        if (value > 360) {
            value -= 360;
        }
        return String.valueOf(com.sellenia.sitesurvey.model.accesspoint.Angle.degrees(value).toRadianValue());
    }

    private static String ifType(SimulatedRadio radio) {
        if (FrequencyBand.FIVE.equals(radio.getAntennaType().getFrequencyBand())) {
            return FIVE_GHz;
        }
        return TWO_GHz;
    }

}
