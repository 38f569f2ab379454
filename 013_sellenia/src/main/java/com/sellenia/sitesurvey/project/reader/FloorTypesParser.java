/*
 * Turns the floorType child elements of one XML element into FloorType objects, each carrying an
 * id, a localized name, an attenuation in dB per meter and a legacy id. parse builds a fresh list
 * on every call and remembers as default the floor type marked with a "default" attribute.
 * getDefaultFloorType runs parse lazily while no default has been recorded, so it returns null
 * when no element carries that attribute.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;

public class FloorTypesParser {

    public static final String FLOOR_TYPES_LOCALISATION_PREFIX = "FloorTypes.";
    private final Element floorTypesElement;

    /**
     * Stays null until a parse finds an element with a "default" attribute.
     */
    private FloorType defaultFloorType = null;

    public FloorTypesParser(Element floorTypesElement) {
        this.floorTypesElement = floorTypesElement;
    }

    public List<FloorType> parse() {

        List<FloorType> floorTypes = new ArrayList<>();

        Elements floorTypeElements = floorTypesElement.getChildElements("floorType");

        for (int i = 0; i < floorTypeElements.size(); ++i) {
            Element floorTypeElement = floorTypeElements.get(i);

            // The attribute is required: if it is missing, getAttribute returns null and this
            // throws NullPointerException, and a non-numeric value throws NumberFormatException.
            double attenuationPerMeter = Double.valueOf(floorTypeElement.getAttribute("attenuationPerMeter").getValue());

            LocalizableName localizedName = ProjectXmlParserUtil.createLocalizedName(floorTypeElement, FLOOR_TYPES_LOCALISATION_PREFIX);
            FloorType floorType = new FloorType(AttributeParsers.idFrom(floorTypeElement), localizedName, AttenuationFactor.dBPerMeter(attenuationPerMeter));

            floorType.setLegacyId(AttributeParsers.legacyIdFrom(floorTypeElement));

            floorTypes.add(floorType);

            // Only the attribute's presence counts, whatever its value; if several elements carry
            // it, the last one parsed overwrites the earlier ones as default.
            Attribute defaultAttribute = floorTypeElement.getAttribute("default");
            if (defaultAttribute != null) {
                floorType.setDefault(true);
                defaultFloorType = floorType;
            }
        }

        return floorTypes;
    }

    public FloorType getDefaultFloorType() {
        // With no default recorded, each call parses again and builds new FloorType objects, so
        // the returned default is not an element of a list returned by an earlier parse.
        if (defaultFloorType == null) {
            parse();
        }
        return defaultFloorType;
    }

}
