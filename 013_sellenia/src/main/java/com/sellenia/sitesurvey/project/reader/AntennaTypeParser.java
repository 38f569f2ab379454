/*
 * Turns the children of one root element into AntennaType objects, in document order, and
 * remembers the one flagged as default. parse walks the children, parseAntennaTypeFrom reads the
 * attributes and child elements of each, and gainsFrom turns the two plane elements into gain
 * lists. Every type built here is a Wi-Fi type. Calling parse again returns a new list but keeps
 * the old default unless the new children flag one.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.DefaultWcsMapping;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.Plane;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * Reads the antenna types of a 1.x project file: each child of the "antennaTypes" element with its name,
 * directional and default flags, "hplane"/"eplane" gains, and the frequency band, vendor, model ("apModel" or
 * "model") and WCS mapping when written. Alignment angles and default tilt are not in these files (unknown).
 */
public class AntennaTypeParser {

    /**
     * Every child of this element is read as an antenna type, whatever its name.
     */
    private final Element root;
    /**
     * Written by parse and read by getDefaultAntennaType.
     */
    private AntennaType defaultAntennaType;

    public AntennaTypeParser(Element root) {
        this.root = root;
    }

    /** The last child flagged default="true" becomes the default antenna type. */
    public List<AntennaType> parse() {
        Elements antennaTypeElements = root.getChildElements();
        List<AntennaType> antennaTypes = new ArrayList<>();
        for (int i = 0; i < antennaTypeElements.size(); i++) {
            Element antennaElement = antennaTypeElements.get(i);
            AntennaType antennaType = parseAntennaTypeFrom(antennaElement);
            antennaTypes.add(antennaType);
            // A missing default attribute parses as false, so an unflagged type never becomes the
            // default. With several flagged types, later ones overwrite earlier ones.
            if (Boolean.parseBoolean(antennaElement.getAttributeValue("default"))) {
                defaultAntennaType = antennaType;
            }
        }
        return antennaTypes;
    }

    private AntennaType parseAntennaTypeFrom(Element antennaElement) {
        // This is kept as a string so that a missing attribute can be told apart from "false".
        // When the attribute is absent, directional is true.
        String directional = antennaElement.getAttributeValue("directional");
        // A missing hplane or eplane child gives an empty gain list, not an error.
        Plane horizontalPlane = new Plane(Angle.unknown(), gainsFrom(antennaElement.getFirstChildElement("hplane")), Plane.Type.Azimuth);
        Plane elevationPlane = new Plane(Angle.unknown(), gainsFrom(antennaElement.getFirstChildElement("eplane")), Plane.Type.Elevation);
        String vendor = antennaElement.getAttributeValue("vendor");
        // apModel wins over model when both are present. A missing model, like a missing vendor,
        // becomes an empty string below.
        String model = antennaElement.getAttributeValue("apModel");
        if (model == null) {
            model = antennaElement.getAttributeValue("model");
        }
        Element wcsMappingElement = antennaElement.getFirstChildElement("wcsMapping");
        // Without a wcsMapping child, the shared unknown mapping is used. With one, any of its
        // three attributes may be null.
        WcsMapping wcsMapping = wcsMappingElement == null ? UnknownWcsMapping.UNKNOWN_WCS_MAPPING
                : new DefaultWcsMapping(wcsMappingElement.getAttributeValue("apModel"),
                        wcsMappingElement.getAttributeValue("antennaName"), wcsMappingElement.getAttributeValue("antennaType"));
        // The arguments are, in order: id, name, directional, band, vendor and model, WCS mapping,
        // unknown alignment, the horizontal plane, the elevation plane, NaN for the unknown
        // default tilt, and Wi-Fi.
        AntennaType antennaType = new AntennaType(AttributeParsers.idFrom(antennaElement, true),
                antennaElement.getAttributeValue("name"), directional == null || Boolean.parseBoolean(directional),
                FrequencyBand.fromString(antennaElement.getAttributeValue("frequencyBand")),
                new AccessPointVendorModel(vendor == null ? "" : vendor, model == null ? "" : model),
                wcsMapping, Angle.unknown(), horizontalPlane, elevationPlane, Double.NaN, AntennaTechnology.WIFI);
        // The legacy id is set after construction because the constructor takes none.
        antennaType.setLegacyId(AttributeParsers.legacyIdFrom(antennaElement));
        return antennaType;
    }

    private List<Gain> gainsFrom(Element planeElement) {
        List<Gain> gains = new ArrayList<>();
        // A plane element that is absent gives no gains.
        if (planeElement == null) {
            return gains;
        }
        Elements gainElements = planeElement.getChildElements();
        for (int i = 0; i < gainElements.size(); i++) {
            Element gainElement = gainElements.get(i);
            // Each gain child needs both angle and dbi. If either is missing or not a number,
            // Double.parseDouble throws and the whole parse stops.
            gains.add(new Gain(Double.parseDouble(gainElement.getAttributeValue("angle")),
                    Double.parseDouble(gainElement.getAttributeValue("dbi"))));
        }
        return gains;
    }

    /** Null until parse() has run, or when no antenna type is flagged default. */
    public AntennaType getDefaultAntennaType() {
        return defaultAntennaType;
    }
}
