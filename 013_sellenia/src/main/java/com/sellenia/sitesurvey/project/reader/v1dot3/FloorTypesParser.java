/*
 * Reads the floorType children of one element into FloorType objects and tracks the one marked
 * default. IDs and legacy ids come from the v1dot2 AttributeParsers. That idFrom throws when the
 * id attribute is missing and replaces a numeric id with a new ID, which legacyIdFrom then keeps
 * as a number. parse writes the defaultFloorType field, which getDefaultFloorType reads after
 * parsing lazily if needed.
 */
package com.sellenia.sitesurvey.project.reader.v1dot3;

import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;

public class FloorTypesParser {
    private final Element floorTypesElement;
    private FloorType defaultFloorType = null;

    public FloorTypesParser(Element floorTypesElement) {
        this.floorTypesElement = floorTypesElement;
    }

    public List<FloorType> parse() {
        List<FloorType> floorTypes = new ArrayList<>();

        // Matches only direct children named floorType in no namespace.
        Elements floorTypeElements = floorTypesElement.getChildElements("floorType");
        for (int i = 0; i < floorTypeElements.size(); i++) {
            Element floorTypeElement = floorTypeElements.get(i);

            // The name and attenuationPerMeter attributes are required. A missing one makes
            // getAttribute return null, and getValue then throws NullPointerException.
            String name = floorTypeElement.getAttribute("name").getValue();
            double attenuationPerMeter = Double.valueOf(floorTypeElement.getAttribute("attenuationPerMeter").getValue());
            FloorType floorType = new FloorType(com.sellenia.sitesurvey.project.reader.v1dot2.AttributeParsers.idFrom(floorTypeElement), LocalizableName.nonLocalizedName(name), AttenuationFactor.dBPerMeter(attenuationPerMeter));
            floorType.setLegacyId(com.sellenia.sitesurvey.project.reader.v1dot2.AttributeParsers.legacyIdFrom(floorTypeElement));
            floorTypes.add(floorType);

            // The attribute's presence alone marks the default, even with a value such as "false".
            // Among several marked children, the last one wins.
            Attribute defaultAttribute = floorTypeElement.getAttribute("default");
            if (defaultAttribute != null) {
                floorType.setDefault(true);
                this.defaultFloorType = floorType;
            }
            
        }

        return floorTypes;
    }

    /**
     * If no default is known, it runs parse, which creates new FloorType objects. Calling parse
     * first and keeping its list ensures the default returned belongs to that list. Without any
     * marked child, each call re-parses and returns null.
     */
    public FloorType getDefaultFloorType() {
        if (defaultFloorType == null) {
            parse();
        }
        return defaultFloorType;
    }
}
