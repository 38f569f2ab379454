/*
 * Builds DeviceProfile objects from XML elements, one per element, in document order. Helper
 * parsers supply each profile's maximum supported bandwidth and MIMO definition, and
 * parseTechnology supplies its technology. These are combined with the editable flag, a localized
 * name, two numeric offsets, the required id and the legacy id.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

public class DeviceProfileParser {
  
  public List<DeviceProfile> parse(Elements defaultDeviceProfiles) {
    List<DeviceProfile> result = new ArrayList<DeviceProfile>();
    for (int index = 0; index < defaultDeviceProfiles.size(); index++) {
      Element element = defaultDeviceProfiles.get(index);
      DeviceProfile profile = parseProfile(element);
      result.add(profile);
    }
    return result;
  }
  
  public DeviceProfile parseProfile(Element element) {
    DeviceProfileTechnology technology = parseTechnology(element);
    ChannelBandwidth maxSupportedBandwidth = MaxSupportedBandwidthParser.parseMaxSupportedBandwidth(element, WlanBand.AC);
    MimoDefinition mimo = MimoDefinitionParser.parseMimoDefinition(element, MimoDefinition.ABG);

    boolean editable = true;
    if (AttributeParsers.hasAttribute(element, "editable")) {
      editable = AttributeParsers.booleanFrom(element, "editable");
    }
    
    LocalizableName localizableName = ProjectXmlParserUtil.createLocalizedName(element);
    // Both offsets fall back to 0 when absent, and a malformed value logs a warning and also gives
    // 0.
    double offset24 = AttributeParsers.doubleFrom(element, "offset24", 0);
    double offset5 = AttributeParsers.doubleFrom(element, "offset5", 0);

    
    // idFrom has no fallback here, so a profile without an id attribute throws.
    DeviceProfile profile = new DeviceProfile(AttributeParsers.idFrom(element),
        localizableName, technology, maxSupportedBandwidth, mimo, editable, offset24, offset5);
    profile.setLegacyId(AttributeParsers.legacyIdFrom(element));
    return profile;
  }
  
  /**
   * Compares the attribute with each technology's getTechnologyName exactly, case included; an
   * absent or unmatched value falls back to AC.
   */
  private DeviceProfileTechnology parseTechnology(Element element) {
    String technologyName = element.getAttributeValue("deviceProfileTechnology");
    for (DeviceProfileTechnology technology : DeviceProfileTechnology.values()) {
      if (technology.getTechnologyName().equals(technologyName)) {
        return technology;
      }
    }
    return DeviceProfileTechnology.AC;
  }
}
