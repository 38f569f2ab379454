/*
 * Reads the floorType children of one element into FloorType objects and records the one flagged
 * as default. Each object gets an ID, a non-localized name and an attenuation in dB per meter.
 * parse writes the shared defaultFloorType field. getDefaultFloorType reads that field and runs
 * parse itself if no default is known yet.
 */
package com.sellenia.sitesurvey.project.reader.v1dot2;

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

        // Only direct children named floorType in no namespace are read; other children are
        // ignored.
        Elements floorTypeElements = floorTypesElement.getChildElements("floorType");
        for (int i = 0; i < floorTypeElements.size(); i++) {
            Element floorTypeElement = floorTypeElements.get(i);

            // The name and attenuationPerMeter attributes must both be present. getAttribute
            // returns null for an absent one, and getValue would then throw NullPointerException.
            String name = floorTypeElement.getAttribute("name").getValue();
            double attenuationPerMeter = Double.valueOf(floorTypeElement.getAttribute("attenuationPerMeter").getValue());
            FloorType floorType = new FloorType(AttributeParsers.idFrom(floorTypeElement), LocalizableName.nonLocalizedName(name), AttenuationFactor.dBPerMeter(attenuationPerMeter));
            floorType.setLegacyId(AttributeParsers.legacyIdFrom(floorTypeElement));
            floorTypes.add(floorType);

            // The presence of default alone marks the type, whatever its value, so default="false"
            // still sets it. When several children carry it, the last one wins.
            Attribute defaultAttribute = floorTypeElement.getAttribute("default");
            if (defaultAttribute != null) {
                floorType.setDefault(true);
                this.defaultFloorType = floorType;
            }
        }

        return floorTypes;
    }

    /**
     * Runs parse lazily when no default is known. Because each parse makes new objects, call parse
     * first and keep its list; the default returned is then an instance from that list. With no
     * flagged child, this re-parses on every call and returns null.
     */
    public FloorType getDefaultFloorType() {
        if (defaultFloorType == null) {
            parse();
        }
        return defaultFloorType;
    }
}
