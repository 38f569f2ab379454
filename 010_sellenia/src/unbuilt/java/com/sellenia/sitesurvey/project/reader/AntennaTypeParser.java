/*
 * Turns each child element of an XML root into an antenna type with a name, a directional flag,
 * horizontal and elevation gain patterns, a frequency band, a vendor and model, and an optional
 * WCS mapping and id. Missing optional attributes fall back to unknown singletons rather than
 * null. parse also remembers the child marked default, so getDefaultAntennaType is meaningful only
 * after parse.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.antenna.AccessPointModel;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendor;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.DefaultWcsMapping;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointModel;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointVendor;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

public class AntennaTypeParser {

    private final Element root;
    /**
     * Null until parse finds a child with default="true"; if several do, the last one wins.
     */
    private AntennaType defaultAntennaType;

    public AntennaTypeParser(Element root) {
        this.root = root;
    }

    public List<AntennaType> parse() {
        Elements antennaTypeElements = root.getChildElements();
        List<AntennaType> antennaTypes = new ArrayList<AntennaType>();
        for (int i = 0; i < antennaTypeElements.size(); ++i) {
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
        // Both hplane and eplane children must exist, because getFirstChildElement returns null
        // when a child is absent and gainsFrom then fails with a NullPointerException.
        List<Gain> horizontalGains = horizontalGains(antennaElement);
        List<Gain> elevationGains = elevationGains(antennaElement);

        String frequencyBandAttribute = antennaElement.getAttributeValue("frequencyBand");
        // An absent attribute leaves UNKNOWN; a present value goes through
        // FrequencyBand.fromString.
        FrequencyBand frequencyBand = FrequencyBand.UNKNOWN;
        if (frequencyBandAttribute != null) {
            frequencyBand = FrequencyBand.fromString(frequencyBandAttribute);
        }
        String vendorAttribute = antennaElement.getAttributeValue("vendor");
        AccessPointVendor vendor = UnknownAccessPointVendor.INSTANCE;
        if (vendorAttribute != null) {
            vendor = new AccessPointVendor(vendorAttribute);
        }
        // apModel takes priority, and model is read only when apModel is absent, so an element
        // carrying both uses apModel.
        String modelAttribute = getAccessPointModelAttribute(antennaElement);
        AccessPointModel model = UnknownAccessPointModel.INSTANCE;
        if (modelAttribute != null) {
            model = new AccessPointModel(modelAttribute);
        }

        Element wcsMappingElement = antennaElement.getFirstChildElement("wcsMapping");
        // Without a wcsMapping child the shared unknown mapping is used; only the first such child
        // is read.
        WcsMapping wcsMapping = UnknownWcsMapping.UNKNOWN_WCS_MAPPING;
        if (wcsMappingElement != null) {
            wcsMapping = parseWcsMapping(wcsMappingElement);
        }

        AntennaType antennaType = new AntennaType(name, isDirectional, horizontalGains, elevationGains, 
                frequencyBand, new AccessPointVendorModel(vendor, model),
                wcsMapping);
        // The id is set after construction and only when present. Long.parseLong throws
        // NumberFormatException on non-numeric text.
        String idAttribute = antennaElement.getAttributeValue("id");
        if (idAttribute != null) {
            antennaType.setId(new ID(Long.parseLong(idAttribute)));
        }
        return antennaType;
    }

    /**
     * Any of the three attributes is null if absent, and each is passed on as is.
     */
    private WcsMapping parseWcsMapping(final Element element) {
        return new DefaultWcsMapping(element.getAttributeValue("apModel"), 
                element.getAttributeValue("antennaName"),  
                element.getAttributeValue("antennaType"));
    }

    private String getAccessPointModelAttribute(Element antennaElement) {
        String value = antennaElement.getAttributeValue("apModel");
        if (value == null) {
            return antennaElement.getAttributeValue("model");
        }
        return value;
    }

    private List<Gain> horizontalGains(Element antennaElement) {
        return gainsFrom(antennaElement.getFirstChildElement("hplane"));
    }

    private List<Gain> elevationGains(Element antennaElement) {
        return gainsFrom(antennaElement.getFirstChildElement("eplane"));
    }

    /**
     * Every child of the plane element is read as a gain point, whatever its name. Both angle and
     * dbi must be present numeric strings, or Double.parseDouble throws. The list keeps document
     * order.
     */
    private List<Gain> gainsFrom(Element eplaneElement) {
        List<Gain> gains = new ArrayList<Gain>();
        Elements gainElements = eplaneElement.getChildElements();
        for (int i = 0; i < gainElements.size(); ++i) {
            Element gainElement = gainElements.get(i);
            double angle = Double.parseDouble(gainElement.getAttributeValue("angle"));
            double dBi = Double.parseDouble(gainElement.getAttributeValue("dbi"));
            gains.add(new Gain(angle, dBi));
        }
        return gains;
    }

    /**
     * Defaults to true when the attribute is missing, the opposite of isDefault. Present values
     * follow Boolean.parseBoolean, so "no" gives false.
     */
    private boolean isDirectional(Element antennaElement) {
        String directionAttribute = antennaElement.getAttributeValue("directional");
        if (directionAttribute == null) {
            return true;
        }
        return Boolean.parseBoolean(directionAttribute);
    }

    /**
     * Boolean.parseBoolean returns false for null, so no separate absence check is needed here.
     */
    private boolean isDefault(Element antennaElement) {
        return Boolean.parseBoolean(antennaElement.getAttributeValue("default"));
    }

    public AntennaType getDefaultAntennaType() {
        return defaultAntennaType;
    }

}
