/*
 * Builds CapacityRequirement objects from XML elements, resolving each device configuration's
 * deviceClassId against the repository given to the constructor. For every element, parse reads
 * the required id and the legacy id, adds the device configurations and finally the optional peak
 * hour. The returned list keeps document order. A configuration whose class cannot be resolved
 * aborts the whole parse with a RuntimeException.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.model.capacity.DeviceClassRepository;
import com.sellenia.sitesurvey.model.capacity.DeviceConfiguration;
import com.sellenia.sitesurvey.model.capacity.PeakHour;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import nu.xom.Element;
import nu.xom.Elements;

public class CapacityRequirementParser {
  private final DeviceClassRepository deviceClassRepository;

  public CapacityRequirementParser(DeviceClassRepository deviceClassRepository) {
    this.deviceClassRepository = deviceClassRepository;
  }

  public List<CapacityRequirement> parse(Elements capacityRequirementsElements) {
    List<CapacityRequirement> result = new ArrayList<>();
    for (int i = 0; i < capacityRequirementsElements.size(); i++) {
      Element element = capacityRequirementsElements.get(i);
      // idFrom is called without a fallback, so it throws if the id attribute is missing.
      CapacityRequirement capacityRequirement = new CapacityRequirement(AttributeParsers.idFrom(element));
      capacityRequirement.setLegacyId(AttributeParsers.legacyIdFrom(element));
      parseDeviceConfigurations(capacityRequirement, element);
      parsePeakHour(capacityRequirement, element);
      result.add(capacityRequirement);
    }
    return result;
  }

  private void parsePeakHour(CapacityRequirement capacityRequirement, Element element) {
    Element peakHourElement = element.getFirstChildElement("peakHour");
    if (peakHourElement == null) {
      return;
    }

    // Both multiplier and active must be present. If either is missing, for example
    // multiplier="1.5" with no active attribute, the peak hour is silently left unset.
    String multiplierAttribute = peakHourElement.getAttributeValue("multiplier");
    String activeAttribute = peakHourElement.getAttributeValue("active");
    if (multiplierAttribute == null || activeAttribute == null) {
      return;
    }
    capacityRequirement.setPeakHour(
        new PeakHour(Double.valueOf(multiplierAttribute).doubleValue(),
            Boolean.valueOf(activeAttribute).booleanValue()
        )
    );
  }

  private void parseDeviceConfigurations(CapacityRequirement capacityRequirement, Element parent) {
    // A missing deviceConfigurations child leaves the requirement without configurations.
    Element listElement = parent.getFirstChildElement("deviceConfigurations");
    if (listElement == null) {
      return;
    }

    Elements elements = listElement.getChildElements("deviceConfiguration");
    for (int i = 0; i < elements.size(); i++) {
      Element element = elements.get(i);
      // amount is parsed before the try, so a missing or non-numeric amount propagates as a plain
      // NumberFormatException rather than the wrapped deviceClassId error.
      int amount = Integer.valueOf(element.getAttributeValue("amount"));
      try {
        Optional<DeviceClass> deviceClass = ProjectXmlParserUtil.getReferencedObject(element, "deviceClassId", deviceClassRepository);
        if (deviceClass.isPresent()) {
          capacityRequirement.addDeviceConfiguration(new DeviceConfiguration(amount, deviceClass.get()));
        } else {
          throw new RuntimeException("DeviceConfiguration refers to missing DeviceClass ");
        }
      } catch (NumberFormatException e) {
        throw new RuntimeException("Could not parse capacity requirement deviceClassId", e);
      }
    }
  }
}
