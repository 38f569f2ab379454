/*
 * Serializes a capacity requirement into a capacityRequirement element. The element holds the
 * requirement's id, a deviceConfigurations child with one entry per configuration, and a peakHour
 * child. Device classes are referenced by id rather than embedded, so a reader must resolve them
 * against the separately written device classes.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.DeviceConfiguration;
import com.sellenia.sitesurvey.model.capacity.PeakHour;

import nu.xom.Attribute;
import nu.xom.Element;

public class CapacityRequirementXmlFactory {

    public static Element create(CapacityRequirement capacityRequirement) {
        Element result = new Element("capacityRequirement");
        // Uses the ID overload, so a requirement whose id is NullID makes this throw.
        result.addAttribute(Attributes.idAttribute(capacityRequirement.getId()));

        result.appendChild(createDeviceConfigurations(capacityRequirement));

        result.appendChild(createPeakHourElement(capacityRequirement));

        return result;
    }

    private static Element createPeakHourElement(CapacityRequirement capacityRequirement) {
        Element result = new Element("peakHour");
        PeakHour peakHour = capacityRequirement.getPeakHour();
        // Both multiplier and active are written whether or not the peak hour is active.
        result.addAttribute(new Attribute("multiplier", Double.toString(peakHour.getMultiplier())));
        result.addAttribute(new Attribute("active", Boolean.toString(peakHour.isActive())));
        return result;
    }

    private static Element createDeviceConfigurations(CapacityRequirement capacityRequirement) {
        Element result = new Element("deviceConfigurations");

        // Entries follow the order of listDeviceConfigurations. An empty list still produces an
        // empty deviceConfigurations element.
        for (DeviceConfiguration each : capacityRequirement.listDeviceConfigurations()) {
            Element element = new Element("deviceConfiguration");
            element.addAttribute(Attributes.integerAttribute("amount", each.getAmount()));
            element.addAttribute(Attributes.idAttribute("deviceClassId", each.getDeviceClass().getId()));
            result.appendChild(element);
        }
        return result;
    }

}
