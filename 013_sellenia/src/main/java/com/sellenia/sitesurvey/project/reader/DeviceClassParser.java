/*
 * Turns XML elements into DeviceClass objects. Application profiles are resolved through a
 * pluggable ApplicationProfileLookup and adapters through a WlanAdapterLookUp, both supplied at
 * construction. parse(Element) reads the adapter, the applications child, the editable flag, the
 * id and a usage duration built from hours and minutes; each application gets its own duration in
 * the same way. Applications whose profile cannot be resolved are dropped with a warning and do
 * not fail the class.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.Duration;
import com.sellenia.sitesurvey.model.capacity.Application;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import nu.xom.Element;
import nu.xom.Elements;

import org.apache.log4j.Logger;

public class DeviceClassParser {
  private final WlanAdapterLookUp visualizationAdapterLookUp;
  private final ApplicationProfileLookup applicationsProfileLookup;
  private final boolean allowMissingIds;
  
  /**
   * Abstracts how an application element's reference attribute is resolved to a profile, so
   * parsing can run against a repository or any other source.
   */
  public interface ApplicationProfileLookup {
    public Optional<ApplicationProfile> get(Element e, String referenceAttributeName);
  }
  
  public static class ApplicationProfileRepositoryLookup implements ApplicationProfileLookup {
    private final ApplicationProfileRepository repo;
    
    public ApplicationProfileRepositoryLookup(ApplicationProfileRepository repo) {
      this.repo = repo;
    }

    @Override
    public Optional<ApplicationProfile> get(Element e, String referenceAttributeName) {
      return ProjectXmlParserUtil.getReferencedObject(e, referenceAttributeName, repo);
    }
    
  }
  
  public DeviceClassParser(WlanAdapterLookUp visualizationAdapterLookUp,
      ApplicationProfileLookup applicationsProfileLookup,
      boolean allowMissingIds) {
    this.visualizationAdapterLookUp = visualizationAdapterLookUp;
    this.applicationsProfileLookup = applicationsProfileLookup;
    this.allowMissingIds = allowMissingIds;
  }

  public List<DeviceClass> parse(Elements elements) {
    List<DeviceClass> deviceClasses = new ArrayList<>();
    for (int i = 0; i < elements.size(); i++) {
      Element element = elements.get(i);
      DeviceClass deviceClass = parse(element);
      deviceClasses.add(deviceClass);
    }
    return deviceClasses;
  }
  
  /**
   * The element must have an applications child, because getFirstChildElement returns null
   * otherwise and the chained call then fails with NullPointerException.
   */
  public DeviceClass parse(Element element) {
    WlanAdapter wlanAdapter;
    if (AttributeParsers.hasAttribute(element, "adapter")) {
      wlanAdapter = parseWlanAdapter(element);
    } else {
      wlanAdapter = WlanAdapter.RAW_ADAPTER;
    }
    List<Application> applications = parseApplications(element.getFirstChildElement("applications").getChildElements());
    // editable defaults to true and is overridden only when the attribute is present.
    boolean editable = true;
    if (AttributeParsers.hasAttribute(element, "editable")) {
      editable = AttributeParsers.booleanFrom(element, "editable");
    }
    
    // idFrom with true creates a fresh ID when the id attribute is missing. The duration is the
    // sum of both parts, e.g. hours="1" and minutes="30" give 1 h 30 min, and a missing part
    // counts as zero.
    DeviceClass deviceClass = new DeviceClass(
        AttributeParsers.idFrom(element,true),
        ProjectXmlParserUtil.localizedNameAttribute(element),
        wlanAdapter,
        hoursFrom(element).plus(minutesFrom(element)),
        applications,
        editable);
    deviceClass.setLegacyId(AttributeParsers.legacyIdFrom(element));
    return deviceClass;
  }

  private WlanAdapter parseWlanAdapter(Element element) {
    String value = element.getAttributeValue("adapter");
    if (value == null) {
      throw new RuntimeException("wlanAdapter name missing");
    }
    return visualizationAdapterLookUp.findWithName(value);
  }
  
  private List<Application> parseApplications(Elements applications) {
    List<Application> result = new ArrayList<>();
    for (int index = 0; index < applications.size(); index++) {
      Element element = applications.get(index);
      // An unresolved profile skips only this application, and the device class is still built
      // from the rest.
      Optional<ApplicationProfile> profile = applicationsProfileLookup.get(element, "applicationProfileId");
      if (profile.isPresent()) {
        result.add(new Application(profile.get(), hoursFrom(element).plus(minutesFrom(element))));
      } else {
        Logger.getLogger(DeviceClassParser.class).warn("Found application that refers to nonexistent profile, it will be discarded");
      }  
    }
    return result;
  }
  
  /**
   * Absent hours give Duration.NONE, while a present non-integer value throws
   * NumberFormatException.
   */
  private Duration hoursFrom(Element element) {
    String hoursValue = element.getAttributeValue("hours");
    if (hoursValue == null) {
      return Duration.NONE;
    } else {
      return Duration.hours(Integer.parseInt(hoursValue));
    }
  }
  
  private Duration minutesFrom(Element element) {
    String minutesValue = element.getAttributeValue("minutes");
    if (minutesValue == null) {
      return Duration.NONE;
    } else {
      return Duration.minutes(Integer.parseInt(minutesValue));
    }
  }
}
