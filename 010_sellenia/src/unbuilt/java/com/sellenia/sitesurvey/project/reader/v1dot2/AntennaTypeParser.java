/*
 * Builds antenna type models from the child elements of a given XML element, one per child, in
 * document order. parse walks the children, and parseAntennaTypeFrom reads each child's name,
 * optional id, directional flag and two gain patterns. The antenna flagged as default is kept in a
 * field, so getDefaultAntennaType only returns a value after parse has run.
 */
package com.sellenia.sitesurvey.project.reader.v1dot2;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

public class AntennaTypeParser {

    private final Element root;
    /**
     * Set by parse. It stays null until then, and also when no child carries default="true".
     */
    private AntennaType defaultAntennaType;

    public AntennaTypeParser(Element root) {
        this.root = root;
    }

    public List<AntennaType> parse() {
        Elements antennaTypeElements = root.getChildElements();
        List<AntennaType> antennaTypes = new ArrayList<>();
        for (int i = 0; i < antennaTypeElements.size(); i++) {
            Element antennaElement = antennaTypeElements.get(i);
            AntennaType antennaType = parseAntennaTypeFrom(antennaElement);
            antennaTypes.add(antennaType);
            // Each flagged element overwrites the one before it, so when two are flagged the later
            // one in document order wins.
            if (isDefault(antennaElement)) {
                defaultAntennaType = antennaType;
            }
        }
        return antennaTypes;
    }

    private AntennaType parseAntennaTypeFrom(Element antennaElement) {
        String name = antennaElement.getAttributeValue("name");
        boolean isDirectional = isDirectional(antennaElement);
        List<Gain> horizontalGains = horizontalGains(antennaElement);
        List<Gain> elevationGains = elevationGains(antennaElement);
        // The element carries no band, vendor model or mapping, so the model's unknown
        // placeholders are used for all three.
        AntennaType antennaType = new AntennaType(name, isDirectional, horizontalGains, elevationGains,
                FrequencyBand.UNKNOWN, UnknownAccessPointVendorModel.INSTANCE, UnknownWcsMapping.UNKNOWN_WCS_MAPPING);
        String idAttribute = antennaElement.getAttributeValue("id");
        // The id is optional, but when present it must be a decimal long, or Long.parseLong throws
        // NumberFormatException.
        if (idAttribute != null) {
            antennaType.setId(new ID(Long.parseLong(idAttribute)));
        }
        return antennaType;
    }

    private List<Gain> horizontalGains(Element antennaElement) {
        return gainsFrom(antennaElement.getFirstChildElement("hplane"));
    }

    private List<Gain> elevationGains(Element antennaElement) {
        return gainsFrom(antennaElement.getFirstChildElement("eplane"));
    }

    /**
     * Each child needs numeric angle and dbi attributes, so angle="90" dbi="-3.5" becomes
     * Gain(90.0, -3.5), and a missing attribute makes Double.parseDouble throw. The plane element
     * itself must exist, because a null argument fails at getChildElements.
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

    private boolean isDirectional(Element antennaElement) {
        String directionAttribute = antennaElement.getAttributeValue("directional");
        // An absent attribute counts as directional. A present one is true only for "true" in any
        // letter case, so "yes" gives false.
        if (directionAttribute == null) {
            return true;
        }
        return Boolean.parseBoolean(directionAttribute);
    }

    private boolean isDefault(Element antennaElement) {
        return Boolean.parseBoolean(antennaElement.getAttributeValue("default"));
    }

    public AntennaType getDefaultAntennaType() {
        return defaultAntennaType;
    }
}
