/*
 * Builds access point type descriptions from the child elements of an XML root, one per child, in
 * document order. Each type gets a vendor, a model, an auto-planning flag and one radio per
 * radioType child. Each radio is paired with an antenna type chosen from the list handed to the
 * constructor, with a default antenna as the fallback. parse also records which child carried
 * default="true", so getDefaultAccessPointType only reflects that after parse has run.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

public class AccessPointTypesParser {

    private final Element root;
    private final List<AntennaType> antennaTypes;
    /**
     * Not final because parse fills it in. It stays null if no child is marked default, and when
     * several are, the last one wins.
     */
    private AccessPointType defaultAccessPointType;
    private final AntennaType defaultAntennaType;

    public AccessPointTypesParser(Element root, List<AntennaType> antennaTypes, AntennaType defaultAntennaType) {
        this.root = root;
        this.antennaTypes = antennaTypes;
        this.defaultAntennaType = defaultAntennaType;
    }

    /**
     * Uses AntennaType.omnidirectional() as the fallback when no antenna in the list matches an
     * access point.
     */
    public AccessPointTypesParser(Element root, List<AntennaType> antennaTypes) {
        this(root, antennaTypes, AntennaType.omnidirectional());
    }

    public List<AccessPointType> parse() {
        List<AccessPointType> result = new ArrayList<AccessPointType>();

        Elements childs = root.getChildElements();
        for (int index = 0; index < childs.size(); ++index) {
            Element child = childs.get(index);
            AccessPointType type = apTypeFrom(child);
            result.add(type);
            if (isDefault(child, "default")) {
                defaultAccessPointType = type;
            }
        }
        return result;
    }

    /**
     * An absent attribute gives false. Otherwise Boolean.parseBoolean accepts only "true",
     * ignoring case, so "yes" or "1" also give false.
     */
    private boolean isDefault(Element element, String attributeName) {
        if (element.getAttributeValue(attributeName) == null) {
            return false;
        }
        return Boolean.parseBoolean(element.getAttributeValue(attributeName));
    }

    private AccessPointType apTypeFrom(Element element) {
        String apModel = element.getAttributeValue("model");
        String vendor = element.getAttributeValue("vendor");
        AccessPointVendorModel apVendorModel = new AccessPointVendorModel(vendor, apModel);
        // Only direct children named radioType count, and the array is sized to them, so each
        // index is filled exactly once below.
        Elements radioTypeElements = element.getChildElements("radioType");
        RadioType[] radioTypes = new RadioType[radioTypeElements.size()];
        for (int index = 0; index < radioTypeElements.size(); ++index) {
            Element radioTypeElement = radioTypeElements.get(index);
            WlanBand wlanBand = WlanBand.fromString(radioTypeElement.getAttributeValue("technology"));
            FrequencyBand frequencyBand = FrequencyBand.fromString(radioTypeElement.getAttributeValue("frequencyBand"));
            // Only radios whose technology parses to WlanBand.N carry a spatial stream count;
            // every other technology uses the factory method without one.
            if (WlanBand.N.equals(wlanBand)) {
                radioTypes[index] = new RadioType(wlanBand, getAntennaType(apVendorModel, frequencyBand),
                        parseSpatialStreamCount(element),
                        frequencyBand);
            } else {
                radioTypes[index] = 
                        RadioType.createWithoutSpatialStreams(wlanBand, getAntennaType(apVendorModel, frequencyBand),
                                frequencyBand);
            }
        }
        // defaultInAutoPlanning is a separate flag from the default attribute read in parse, and
        // it is stored on the type itself.
        return new AccessPointType(vendor, apModel, isDefault(element, "defaultInAutoPlanning"), radioTypes);
    }

    /**
     * Reads the attribute from the access point element passed in, not from a radioType child, so
     * all N radios of one model share the count. An absent attribute gives 2, and non-numeric text
     * throws NumberFormatException.
     */
    private int parseSpatialStreamCount(Element element) {
        if (element.getAttributeValue("spatialStreams") == null) {
            return 2;
        }
        return Integer.parseInt(element.getAttributeValue("spatialStreams"));
    }

    /**
     * Three passes, and the first hit wins: exact vendor-model and band; then an antenna name
     * containing the model string and the band; then a name containing the model string in any
     * band; else the default. Example: for model "M1" on a band where the only antenna named "M1
     * ant" is for another band, passes one and two miss and pass three returns it.
     */
    private AntennaType getAntennaType(AccessPointVendorModel apVendorModel, FrequencyBand frequencyBand) {
        for (AntennaType each : antennaTypes) {
            if (each.getAccessPointVendorModel().equals(apVendorModel) && each.getFrequencyBand().equals(frequencyBand)) {
                return each;
            }
        }
        for (AntennaType each : antennaTypes) {
            if (each.getName().contains(apVendorModel.getModel().getModel()) && each.getFrequencyBand().equals(frequencyBand)) {
                return each;
            }
        }
        for (AntennaType each : antennaTypes) {
            if (each.getName().contains(apVendorModel.getModel().getModel())) {
                return each;
            }
        }
        return defaultAntennaType;
    }

    public AccessPointType getDefaultAccessPointType() {
        return defaultAccessPointType;
    }

}
