/*
 * Builds one Radio XML element for a simulated Wi-Fi radio. Its attributes come from the radio
 * itself (band, channel, direction, tilt and transmit power) and from the antenna mapping table.
 * The table lookup takes the first key similar to the radio's antenna type and falls back to the
 * unknown mapping. A ChannelDefinition child is added only when the channel is known.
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

    /**
     * Used for every antenna frequency band other than FIVE.
     */
    private static final String TWO_GHz = "802.11 b/g/n";
    private static final String FIVE_GHz = "802.11 a/n";

    public static Element createRadio(SimulatedWifiRadio wifiRadio, String radioMacAddress, WcsAntennaTypesMapping wcsMappings) {
        Element r = new Element("Radio", "http://importexport.cisco.com/1.0");
        
        r.addAttribute (new Attribute("uniqueId", radioMacAddress));
        r.addAttribute (new Attribute("ifType", ifType(wifiRadio)));
        r.addAttribute (new Attribute("channelAssignment", channelAssignment(wifiRadio)));
        // Looked up once and reused for both the antennaName and antennaType attributes.
        WcsMapping mappings = findWcsMapping(wifiRadio.getAntennaType(), wcsMappings);
        r.addAttribute (new Attribute("antennaName", mappings.getAntennaName()));
        r.addAttribute (new Attribute("antennaType", mappings.getAntennaType()));

        r.addAttribute (new Attribute("antennaMode", antennaMode(wifiRadio)));
        r.addAttribute (new Attribute("azimuthAngle", azimuthAngle(wifiRadio)));
        r.addAttribute (new Attribute("elevationAngle", elevationAngle(wifiRadio)));
        r.addAttribute (new Attribute("antennaGain", antennaGain()));
        r.addAttribute (new Attribute("baseRadioMACAddress", baseRadioMACAddress()));
        r.addAttribute (new Attribute("txPowerLevel", wifiRadio.getTransmitPower().toDbmString()));
        
        Channel channel = wifiRadio.getChannel();
        // This is the same isKnown test channelAssignment uses, so "Static" always comes with a
        // ChannelDefinition child and "Dynamic" never does.
        if (channel.isKnown()) {
            Element channelDefinition = new Element("ChannelDefinition", "http://importexport.cisco.com/1.0");
            // Only the primary channel number is written.
            channelDefinition.addAttribute(new Attribute("channelNumber", Integer.toString(channel.getPrimaryNumber())));
            r.appendChild(channelDefinition);
        }

        return r;
    }

    private static String antennaMode(SimulatedRadio radio) {
        // Any directional antenna maps to "Sector A" and every other antenna to "Omni".
        if (radio.getAntennaType().isDirectional()) {
            return "Sector A";
        }
        return "Omni";
    }

    /**
     * The first match in getEntries iteration order wins, so if two keys are similar to the same
     * antenna type, their order decides the result.
     */
    private static WcsMapping findWcsMapping(AntennaType antennaType, WcsAntennaTypesMapping wcsMappings) {
        for (Map.Entry<AntennaType, WcsMapping> entry : wcsMappings.getEntries()) {
            if (entry.getKey().isSimilar(antennaType)) {
                return entry.getValue();
            }
        }
        return UnknownWcsMapping.UNKNOWN_WCS_MAPPING;
    }

    private static String antennaGain() {
        return "0";
    }

    private static String channelAssignment(SimulatedWifiRadio wifiRadio) {
        if (wifiRadio.getChannel().isKnown()) {
            return "Static";
        }
        return "Dynamic";
    }

    private static String baseRadioMACAddress() {
        return "00:00:00:00:00:00";
    }

    private static String elevationAngle(SimulatedRadio accessPointRadio) {
        // The tilt is passed through Angle's degree-to-radian conversion with no offset, unlike
        // the azimuth.
        return String.valueOf(Angle.degrees(accessPointRadio.getAntennaTilt()).toRadianValue());
    }

    private static String azimuthAngle(SimulatedRadio accessPointRadio) {
        // Shifts the survey direction by 270 degrees and wraps it once. Direction 0 gives 270, and
        // 100 gives 370, which wraps to 10. Direction 90 gives 360, which stays 360 because the
        // test is strictly greater. The result is then converted to radians.
        double wcsDegrees = accessPointRadio.getAntennaDirection() + 270.0;
        if(wcsDegrees > 360) {
            wcsDegrees -= 360;
        }
        return String.valueOf(Angle.degrees(wcsDegrees).toRadianValue());
    }

    private static String ifType(SimulatedRadio radio) {
        // Only FIVE selects the a/n label. Any other band gets b/g/n, and so does null, because
        // equals is called on the constant.
        if (FrequencyBand.FIVE.equals(radio.getAntennaType().getFrequencyBand())) {
            return FIVE_GHz;
        }
        return TWO_GHz;
    }

}
