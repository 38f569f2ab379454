/*
 * Parses device class elements into DeviceClass objects, resolving each element's adapter by name
 * through a WlanAdapterLookUp and each application's profile through an ApplicationProfileLookup.
 * A device class and each of its applications carry a duration summed from the optional hours and
 * minutes attributes. Names are localized through the capacity resource bundle, which is empty
 * when the three-argument constructor is used.
 */
package com.sellenia.sitesurvey.project.reader.v1dot6;

import com.domainlanguage.time.Duration;
import com.sellenia.sitesurvey.model.capacity.Application;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.project.reader.AttributeParsers;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import nu.xom.Element;
import nu.xom.Elements;

import org.apache.log4j.Logger;

public class DeviceClassParser {

	/**
	 * Resolves the profile that an element references through the named attribute; an empty result
	 * makes the caller drop that application.
	 */
	public static interface ApplicationProfileLookup {
		
		public Optional<ApplicationProfile> get(Element parent, String referenceAttributeName);
		
	}

	public static class ApplicationProfileRepositoryLookup implements ApplicationProfileLookup {

		private final ApplicationProfileRepository repo;
		
		public ApplicationProfileRepositoryLookup(ApplicationProfileRepository repo) {
			this.repo = repo;
		}
		
		/**
		 * Delegates to ProjectXmlParserUtil.getReferencedObject against the held repository.
		 */
		@Override
		public Optional<ApplicationProfile> get(Element parent, String referenceAttributeName) {
			return com.sellenia.sitesurvey.project.reader.ProjectXmlParserUtil.getReferencedObject(parent,
					referenceAttributeName, repo);
		}
		
		
	}
	
	private final WlanAdapterLookUp visualizationAdapterLookUp;
	private final ApplicationProfileLookup applicationsProfileLookup;
	private final boolean allowMissingIds;
	private final ResourceBundle capacityBundle;

	public DeviceClassParser(WlanAdapterLookUp visualizationAdapterLookUp, ApplicationProfileLookup applicationsProfileLookup,
			boolean allowMissingIds) {
		this(visualizationAdapterLookUp, applicationsProfileLookup, allowMissingIds, ProjectXmlParserUtil.emptyResourceBundle());
	}
	
	public DeviceClassParser(WlanAdapterLookUp visualizationAdapterLookUp, ApplicationProfileLookup applicationsProfileLookup,
			boolean allowMissingIds, ResourceBundle capacityBundle) {
		this.visualizationAdapterLookUp = visualizationAdapterLookUp;
		this.applicationsProfileLookup = applicationsProfileLookup;
		this.allowMissingIds = allowMissingIds;
		this.capacityBundle = capacityBundle;
	}

	/**
	 * The output keeps input order. Each element needs an "adapter" attribute and an
	 * "applications" child, and its legacy id is set after construction.
	 */
	public List<DeviceClass> parse(Elements elements) {
		List<DeviceClass> deviceClasses = new ArrayList<>();

		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);

			WlanAdapter wlanAdapter = parseWlanAdapter(element);

			// The no-argument getChildElements returns every child regardless of tag name, so each
			// child counts as an application.
			List<Application> applications = parseApplications(
					element.getFirstChildElement("applications").getChildElements());

			DeviceClass deviceClass = new DeviceClass(AttributeParsers.idFrom(element, true),
					ProjectXmlParserUtil.localizedNameAttribute(element,capacityBundle), wlanAdapter,
					hoursFrom(element).plus(minutuesFrom(element)),applications,true);
			deviceClass.setLegacyId(AttributeParsers.legacyIdFrom(element));
			deviceClasses.add(deviceClass);
		}

		return deviceClasses;
	}

	/**
	 * A missing adapter attribute throws and aborts the whole list. Otherwise the adapter is
	 * whatever findWithName returns for that name.
	 */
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
			// An unresolved profile is logged and skipped, and the device class is still built
			// from the remaining applications.
			Optional<ApplicationProfile> applicationProfile = applicationsProfileLookup.get(element,"applicationProfileId");
			if(applicationProfile.isPresent()) {
				result.add(new Application(applicationProfile.get(),hoursFrom(element).plus(minutuesFrom(element))));
			} else {
				Logger.getLogger(DeviceClassParser.class).warn("Found application that refers to nonexistent profile, it will be discarded");
			}
		}

		return result;
	}

	/**
	 * A missing attribute counts as Duration.NONE, so hours "2" with no minutes gives two hours,
	 * and hours "1" with minutes "30" gives ninety minutes.
	 */
	private Duration hoursFrom(Element element) {
		String hoursValue = element.getAttributeValue("hours");
		if (hoursValue == null) {
			return Duration.NONE;
		}

		return Duration.hours(Integer.parseInt(hoursValue));
	}

	private Duration minutuesFrom(Element element) {
		String minutesValue = element.getAttributeValue("minutes");
		if (minutesValue == null) {
			return Duration.NONE;
		}
		return Duration.minutes(Integer.parseInt(minutesValue));
	}

}
