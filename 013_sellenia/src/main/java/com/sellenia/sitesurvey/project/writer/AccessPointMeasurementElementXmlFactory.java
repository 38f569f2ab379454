/*
 * Builds an unattached accessPointMeasurement element for one measurement, first adding its
 * attributes and then a technologies child that lists its WLAN bands. The MAC and the channel
 * attributes are always written. The SSID, security, freeze time and information elements are
 * written only when the measurement has them, so a missing attribute stands for unknown or empty.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;

import nu.xom.Element;

import org.apache.commons.codec.binary.Hex;

public class AccessPointMeasurementElementXmlFactory {

    /**
     * The caller appends the returned element to its own document. Attributes are added before the
     * technologies child.
     */
    public static Element createAccessPointMeasurementElement(AccessPointMeasurement accessPointMeasurement) {
        Element result = new Element("accessPointMeasurement");
        appendAccessPointMeasurementAttributes(accessPointMeasurement, result);
        appendBands(accessPointMeasurement, result);
        return result;
    }
    
    private static void appendAccessPointMeasurementAttributes(AccessPointMeasurement measurement, Element element) {
        element.addAttribute(Attributes.stringAttribute("mac", measurement.getMac().toString()));
        if (measurement.getNetwork().isKnown()) {
            // Unlike the MAC, which goes through the plain string helper, the SSID goes through
            // the XML-encoding helper.
            element.addAttribute(Attributes.xmlEncodedAttribute("ssid", measurement.getNetwork().getSsid()));
        }
        Attributes.appendChannelAttributes(element, measurement.getChannel());
        Security security = measurement.getSecurity();
        if (security.isKnown()) {
            element.addAttribute(Attributes.securityAttribute(security));
        }
        if (measurement.isFrozen()) {
            element.addAttribute(Attributes.freezeTimeAttribute(measurement.getFreezeTime()));
        }
        byte[] bytes = measurement.getInformationElementBytes();
        // An empty byte array writes no attribute. Otherwise each byte becomes two lowercase hex
        // characters, so {0x00, 0x1A} gives "001a".
        if (bytes.length != 0) {
            element.addAttribute(Attributes.stringAttribute("informationElements", new String(Hex.encodeHex(bytes))));
        }
    }
    
    private static void appendBands(AccessPointMeasurement measurement, Element element) {
        Element technologiesElem = new Element("technologies");
        // One technology child is added per band, in the order getAllWlanBands returns them. The
        // technologies container is appended even when there are no bands.
        for (WlanBand each : measurement.getAllWlanBands()) {
            Element technologyElem = new Element("technology");
            technologyElem.addAttribute(Attributes.wlanBandAttribute(each));
            technologiesElem.appendChild(technologyElem);
        }
        element.appendChild(technologiesElem);
    }

}
