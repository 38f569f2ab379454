/*
 * Turns each child element of one XML element into an AntennaType, keeping document order, and
 * remembers the child flagged as default. parse hands each child to parseAntennaTypeFrom. That
 * method reads the name and the directional flag, then builds an azimuth plane and an elevation
 * plane from the gain lists under the hplane and eplane children. Band, vendor model, WCS mapping
 * and angles are set to unknown values, the numeric argument to NaN, and the technology to WIFI.
 * getDefaultAntennaType only reports what the most recent parse call found.
 */
package com.sellenia.sitesurvey.project.reader.v1dot2;

import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.Plane;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.project.reader.AntennaTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

public class AntennaTypeParser {
	
    private final Element root;
    /**
     * Written only by parse: it holds the last child whose default attribute parses as true. It
     * stays null before parse runs and when no child is flagged.
     */
    private AntennaType defaultAntennaType;

    public AntennaTypeParser(Element root) {
        this.root = root;
    }
	
    /**
     * Every call builds fresh AntennaType objects, so instances from separate calls are distinct.
     * If several children are flagged default, the last one in document order wins.
     */
    public List<AntennaType> parse() {
        Elements antennaTypeElements = root.getChildElements();
        List<AntennaType> antennaTypes = new ArrayList<>();
        for (int i = 0; i < antennaTypeElements.size(); i++) {
            Element antennaElement = antennaTypeElements.get(i);
            AntennaType antennaType = parseAntennaTypeFrom(antennaElement);
            antennaTypes.add(antennaType);
            if (isDefault(antennaElement)) {
                defaultAntennaType = antennaType;
            }
        }
        return antennaTypes;
    }

    private AntennaType parseAntennaTypeFrom(Element antennaElement) {
        String name = antennaElement.getAttributeValue("name");
        boolean isDirectional = isDirectional(antennaElement);
        // Both planes start with an unknown angle. The element must have hplane and eplane
        // children, because gainsFrom reads the children of whatever element it is given.
        Plane horizontalPlane = new Plane(Angle.unknown(), horizontalGains(antennaElement), Plane.Type.Azimuth);
        Plane elevationPlane = new Plane(Angle.unknown(), elevationGains(antennaElement), Plane.Type.Elevation);
        AntennaType antennaType = new AntennaType(com.sellenia.sitesurvey.project.reader.AttributeParsers.idFrom(antennaElement, true), name, isDirectional,
                FrequencyBand.UNKNOWN, UnknownAccessPointVendorModel.getInstance(),
                UnknownWcsMapping.UNKNOWN_WCS_MAPPING, Angle.unknown(), horizontalPlane, elevationPlane, Double.NaN, AntennaTechnology.WIFI);
        // The legacy id is read from the same element separately from the ID passed to the
        // constructor above.
        antennaType.setLegacyId(com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(antennaElement));
        return antennaType;
    }

    private List<Gain> horizontalGains(Element antennaElement) {
        return gainsFrom(antennaElement.getFirstChildElement("hplane"));
    }

    private List<Gain> elevationGains(Element antennaElement) {
        return gainsFrom(antennaElement.getFirstChildElement("eplane"));
    }

    /**
     * Each child must carry angle and dbi attributes holding numbers. Double.parseDouble throws
     * NullPointerException for a missing attribute and NumberFormatException for text that is not
     * a number. Gains keep child order: a child with angle="90" and dbi="-3.5" becomes Gain(90.0,
     * -3.5). A plane element with no children yields an empty list.
     */
    private List<Gain> gainsFrom(Element eplaneElement) {
        List<Gain> gains = new ArrayList<>();
        Elements gainElements = eplaneElement.getChildElements();
        for (int i = 0; i < gainElements.size(); i++) {
            Element gainElement = gainElements.get(i);
            double angle = Double.parseDouble(gainElement.getAttributeValue("angle"));
            double dBi = Double.parseDouble(gainElement.getAttributeValue("dbi"));
            gains.add(new Gain(angle, dBi));
        }
        return gains;
    }

    /**
     * A missing directional attribute counts as directional. Otherwise only a case-insensitive
     * "true" gives true, so values such as "yes" or "1" give false.
     */
    private boolean isDirectional(Element antennaElement) {
        String directionAttribute = antennaElement.getAttributeValue("directional");
        if (directionAttribute == null) {
            return true;
        }
        return Boolean.parseBoolean(directionAttribute);
    }

    /**
     * Boolean.parseBoolean returns false for an absent attribute, so only "true", in any case,
     * marks the default.
     */
    private boolean isDefault(Element antennaElement) {
        return Boolean.parseBoolean(antennaElement.getAttributeValue("default"));
    }

    public AntennaType getDefaultAntennaType() {
        return defaultAntennaType;
    }
}
