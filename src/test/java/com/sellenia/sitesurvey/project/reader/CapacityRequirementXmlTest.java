/*
 * Round-trips the capacity model through XML. Writer factories turn device classes, capacity
 * requirements and usage profiles into XOM elements, and the matching parsers read the child
 * elements back. Parsers resolve references through repositories or lookups filled before parsing.
 * Device classes must therefore be parsed and stored before the requirements that name them, and
 * application profiles must already be in their repository. ProjectXmlParserUtil checks cover
 * missing or unknown reference attributes and localized names.
 */
package com.sellenia.sitesurvey.project.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.time.Duration;
import com.sellenia.sitesurvey.model.capacity.Application;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.model.capacity.DeviceClassRepository;
import com.sellenia.sitesurvey.model.capacity.DeviceConfiguration;
import com.sellenia.sitesurvey.model.capacity.PeakHour;
import com.sellenia.sitesurvey.project.writer.CapacityRequirementXmlFactory;
import com.sellenia.sitesurvey.project.writer.DeviceClassXmlFactory;
import com.sellenia.sitesurvey.project.writer.UsageProfileXmlFactory;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import nu.xom.Element;
import nu.xom.Elements;

import org.junit.Test;

/**
 * The capacity model of projects up to 1.6 (device classes and capacity requirements) is written to the
 * project XML and read back the same; references go by ID.
 */
public class CapacityRequirementXmlTest {

    /**
     * Parsers take the list of child elements, so this unwraps the wrapping element a factory
     * produces.
     */
    private static Elements children(Element parent) {
        return parent.getChildElements();
    }

    @Test
    public void deviceClassesAndRequirementsSurviveWriteAndRead() {
        // The lookup must later return this same instance, so equality on the read side shows the
        // reference was resolved, not rebuilt.
        ApplicationProfile voice = new DefaultApplicationProfile("Voice", 200, 0.08,
                IEEE80211eAccessCategory.IEEE_802_11_E_VO, true, Collections.emptySet());
        ApplicationProfileRepository profiles = new ApplicationProfileRepository();
        profiles.add(voice);

        // An 8 hour working day with one application active for 1 hour 30 minutes.
        DeviceClass phone = new DeviceClass("Phone", WlanAdapter.RAW_ADAPTER, Duration.hours(8),
                List.of(new Application(voice, Duration.hours(1).plus(Duration.minutes(30)))));
        Element deviceClasses = DeviceClassXmlFactory.createDeviceClasses(List.of(phone));

        // The adapter lookup ignores the name and always returns the raw adapter; application
        // profiles are found in the repository above.
        DeviceClassParser deviceClassParser = new DeviceClassParser(name -> WlanAdapter.RAW_ADAPTER,
                new DeviceClassParser.ApplicationProfileRepositoryLookup(profiles), false);
        List<DeviceClass> read = deviceClassParser.parse(children(deviceClasses));
        assertEquals(1, read.size());
        DeviceClass readPhone = read.get(0);
        assertEquals(phone.getId(), readPhone.getId());
        assertEquals("Phone", readPhone.getName());
        assertEquals(Duration.hours(8), readPhone.getWorkingDuration());
        assertEquals(1, readPhone.listApplications().size());
        assertEquals(voice, readPhone.listApplications().get(0).getApplicationProfile());
        assertEquals(Duration.minutes(90), readPhone.listApplications().get(0).getActiveDuration());
        // 90 minutes of a 480 minute working day gives a utilization fraction of 0.1875.
        assertEquals(90.0 / 480.0, readPhone.fractionOfUtilization(Duration.minutes(90)), 1e-9);

        DeviceClassRepository deviceClassRepository = new DeviceClassRepository();
        // The parsed phone goes into the repository, not the original, so the requirement is
        // resolved against readPhone.
        deviceClassRepository.add(readPhone);
        // 12 devices of the phone class; the class is written by ID, and readPhone carries the
        // same ID as phone.
        CapacityRequirement requirement = new CapacityRequirement(new DeviceConfiguration(12, phone));
        // A peak hour that differs from the default, so the read-back check shows it was actually
        // written.
        requirement.setPeakHour(new PeakHour(1.5, true));
        // create returns a single requirement element, so it is wrapped by hand in a parent for
        // the parser.
        Element requirements = new Element("capacityRequirements");
        requirements.appendChild(CapacityRequirementXmlFactory.create(requirement));

        List<CapacityRequirement> readRequirements = new CapacityRequirementParser(deviceClassRepository)
                .parse(children(requirements));
        assertEquals(1, readRequirements.size());
        CapacityRequirement readRequirement = readRequirements.get(0);
        assertEquals(requirement.getId(), readRequirement.getId());
        assertEquals(new PeakHour(1.5, true), readRequirement.getPeakHour());
        // Compared against a configuration on readPhone, the instance the parser found in the
        // repository.
        assertEquals(List.of(new DeviceConfiguration(12, readPhone)), readRequirement.listDeviceConfigurations());
    }

    @Test
    public void aNewRequirementHasTheDefaultPeakHour() {
        CapacityRequirement requirement = new CapacityRequirement();
        // A fresh requirement has the default peak hour, which is inactive, and no device
        // configurations.
        assertEquals(PeakHour.DEFAULT, requirement.getPeakHour());
        assertFalse(requirement.getPeakHour().isActive());
        assertTrue(requirement.listDeviceConfigurations().isEmpty());
    }

    @Test
    public void missingOrUnknownReferencesResolveToNothing() {
        DeviceClassRepository repository = new DeviceClassRepository();
        DeviceClass laptop = new DeviceClass("Laptop", WlanAdapter.RAW_ADAPTER, Duration.hours(4), List.of());
        repository.add(laptop);

        Element element = new Element("deviceConfiguration");
        // With no attribute at all the result is empty rather than an error.
        assertEquals(Optional.empty(), ProjectXmlParserUtil.getReferencedObject(element, "deviceClassId", repository));
        element.addAttribute(new nu.xom.Attribute("deviceClassId", "not-an-id"));
        // A value that is not an ID also gives empty; addAttribute replaces an existing attribute
        // of the same name, so each step tests one value.
        assertEquals(Optional.empty(), ProjectXmlParserUtil.getReferencedObject(element, "deviceClassId", repository));
        element.addAttribute(new nu.xom.Attribute("deviceClassId", laptop.getId().toString()));
        // A valid ID of a stored class resolves to that class.
        assertEquals(Optional.of(laptop), ProjectXmlParserUtil.getReferencedObject(element, "deviceClassId", repository));
    }

    @Test
    public void localizedNamesKeepTheirKey() {
        Element element = new Element("floorType");
        element.addAttribute(new nu.xom.Attribute("key", "FloorTypes.concrete"));
        // With only a key, the display name is the key without the prefix: FloorTypes.concrete
        // becomes concrete.
        assertEquals("concrete", ProjectXmlParserUtil.createLocalizedName(element, "FloorTypes.").getDisplayName());
        // XOM stores attribute values as given, so this value holds the characters &amp; as text;
        // the expected display name shows it is unescaped when read, and that a name attribute
        // wins over the key.
        element.addAttribute(new nu.xom.Attribute("name", "Concrete &amp; steel"));
        assertEquals("Concrete & steel", ProjectXmlParserUtil.createLocalizedName(element, "FloorTypes.").getDisplayName());
        // Without a prefix argument the key is kept whole, prefix included.
        assertEquals("FloorTypes.concrete", ProjectXmlParserUtil.createLocalizedName(element).getKey());
    }

    @Test
    public void usageProfilesSurviveWriteAndReadWithNameKeyAndApplications() {
        // The angle brackets in the name check that names come through XML escaping intact.
        ApplicationProfile video = new DefaultApplicationProfile("Video <HD>", 1500, 4.0,
                IEEE80211eAccessCategory.IEEE_802_11_E_VI, false, Collections.emptySet());
        ApplicationProfile web = new DefaultApplicationProfile("Web", 1500, 1.0,
                IEEE80211eAccessCategory.IEEE_802_11_E_BE, false, Collections.emptySet());
        ApplicationProfileRepository profiles = new ApplicationProfileRepository();
        profiles.add(video);
        profiles.add(web);
        // The name contains an ampersand, and web is listed before video to check that order is
        // kept.
        UsageProfile office = new UsageProfile(new ID(), new LocalizableName("UsageProfiles.office", "Office & meeting"),
                List.of(web, video), false);

        Element written = UsageProfileXmlFactory.createUsageProfiles(List.of(office));
        List<UsageProfile> read = new UsageProfileParser(
                new DeviceClassParser.ApplicationProfileRepositoryLookup(profiles), false).parse(children(written));

        assertEquals(1, read.size());
        UsageProfile readOffice = read.get(0);
        assertEquals(office.getId(), readOffice.getId());
        assertEquals(office.getLocalizableName(), readOffice.getLocalizableName());
        assertEquals(List.of(web, video), readOffice.listApplicationProfiles());
        // The profile was built with false as its last argument and is read back as not editable.
        assertFalse(readOffice.isEditable());
        assertTrue(office.isSimilar(readOffice));
    }
}
