/*
 * Reads the newest project XML format into the repositories of siteSurveyDomain, overriding and
 * adding section parsers on top of ProjectXmlParserVersion1Dot13. parse hands all the work to the
 * given executor, which runs a fixed sequence of section parsers against the root element. Later
 * sections resolve references to objects that earlier sections already placed in repositories:
 * capacity areas look up requirements, device profiles and usage profiles by id, so the order of
 * calls in parse matters. Measurements read from legacy surveys in the binary store go into an
 * overrides map, which access point parsing then consumes when it builds radios.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.commons.progress.TaskService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.rate.IEEE80211RateState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.apache.log4j.Logger;

/**
 * Holds no state of its own; every parsed object ends up in a repository of the inherited
 * siteSurveyDomain.
 */
public class ProjectXmlParserLatest extends ProjectXmlParserVersion1Dot13 {

    public ProjectXmlParserLatest(SiteSurveyDomain siteSurveyDomain,
            MapImageResourceLoader mapImageResourceLoader,
            NoteImageResourceLoader noteImageResourceLoader,
            WlanAdapterLookUp visualizationAdapterLookUp,
            TaskService taskService,
            AntennaTypeLookup antennaTypeLookup) {
        super(siteSurveyDomain,
                mapImageResourceLoader,
                noteImageResourceLoader,
                visualizationAdapterLookUp,
                taskService,
                antennaTypeLookup);
    }

    /**
     * Asynchronous: the method returns as soon as the task is handed to the executor, so callers
     * cannot assume the domain is populated when it returns. The same executor is also passed to
     * parseSurveys.
     */
    @Override
    public void parse(Document document, BinaryStore store, Executor executor) {
        final Element rootElement = document.getRootElement();
        executor.execute(() -> {
            // Maps come first; the area parsers below drop any area whose map isNull.
            parseMaps(rootElement, store);
            List<Long> surveyIdList = store.listLegacySurveyIds();
            // Measurements parsed from legacy surveys are collected here as overrides
            Map<AccessPointMeasurement, AccessPointMeasurement> overrides = new HashMap<>();
            // Must run before parseAccessPoints, because parseSurveys fills the overrides map that
            // radio collection reads; in the opposite order the radios would see an empty map.
            parseSurveys(surveyIdList, store, executor, overrides);
            parseAntennaTypes(rootElement);
            // A fresh IdManager is created for each parse and shared by the radios of every access
            // point in the document.
            parseAccessPoints(rootElement, new IdManager<>(), overrides);
            parseReferencePoints(rootElement);
            parseMapProjections(rootElement);
            parseFloorTypes(rootElement);
            parseBuildings(rootElement);
            parseWallTypes(rootElement);
            parseWallPoints(rootElement);
            parseWallSegments(rootElement);
            // Runs only after wall types and the wall segments that use them have been parsed; the
            // attenuation area type and antenna type checks below follow the same pattern.
            checkWallTypeRepositoryForDuplicates();
            parseAttenuationAreaTypes(rootElement);
            parseAttenuationAreas(rootElement);
            checkAttenuationAreaTypeRepositoryForDuplicates();
            checkAntennaTypeRepositoryForDuplicates();
            // Requirements must exist before parseCapacityRelatedAreas, which resolves
            // coverageRequirementId against this repository or falls back to its default
            // requirement.
            parseRequirements(rootElement);
            parseHolesInFloor(rootElement);
            parseCoverageAreas(rootElement);
            // Fills the device and usage profile repositories that capacity area items later
            // resolve by id.
            parseCapacityStuff(rootElement);
            parseCustomNotes(rootElement, store);
            parseNetworkCapacitySettings(rootElement);
            parseCapacityRelatedAreas(rootElement);
        });
    }

    /**
     * Builds one AccessPoint per accessPoint element and adds them all to the repository in a
     * single addAll after the loop. userDefinedPosition defaults to true and myAP to false when
     * the attribute is absent.
     */
    protected void parseAccessPoints(final Element rootElement,
            final IdManager<WifiRadio> radioIdManager,
            Map<AccessPointMeasurement, AccessPointMeasurement> overrides) {
        Elements elements = list(rootElement, "accessPoint");
        List<AccessPoint> accessPoints = new ArrayList<>(elements.size());
        List<AccessPointNote> accessPointNotes = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            Element accessPointElement = elements.get(i);
            List<WifiRadio> radios = collectRadios(accessPointElement, radioIdManager, overrides);
            AccessPoint accessPoint = AccessPoint.withWifiRadios(AttributeParsers.idFrom(accessPointElement), radios);
            accessPoint.setLegacyId(AttributeParsers.legacyIdFrom(accessPointElement));
            accessPoint.setPosition(positionParser.positionFrom(accessPointElement));
            accessPoint.setUserDefinedPosition(AttributeParsers.booleanFrom(accessPointElement, "userDefinedPosition", true));
            accessPoint.setMyAccessPoint(AttributeParsers.booleanFrom(accessPointElement, "myAP", false));
            // Antenna linking is only ever cleared here, never set. Example: two simulated radios
            // with heights 3 m and 3 m but tilts 0 and 10 give a tilt set of size 2, so
            // setAntennasLinked(false) is called. When every height, tilt and direction agrees,
            // each set has size 1 and the flag keeps the value AccessPoint gave it. Set sizes
            // depend on equals of Length and Double.
            if (accessPoint.hasSimulatedRadios()) {
                Set<Length> antennaHeights = accessPoint.getSimulatedRadios().stream().map(sr -> sr.getAntennaHeight()).collect(Collectors.toSet());
                Set<Double> antennaTilts = accessPoint.getSimulatedRadios().stream().map(sr -> sr.getAntennaTilt()).collect(Collectors.toSet());
                Set<Double> antennaDirections = accessPoint.getSimulatedRadios().stream().map(sr -> sr.getAntennaDirection()).collect(Collectors.toSet());
                if (antennaHeights.size() > 1 || antennaTilts.size() > 1 || antennaDirections.size() > 1) {
                    accessPoint.setAntennasLinked(false);
                }
            }
            accessPoints.add(accessPoint);
            accessPointNotes.add(accessPoint.getAccessPointNote());
        }
        siteSurveyDomain.getAccessPointRepository().addAll(accessPoints);
    }

    /**
     * capacityRequirementsRoot is null when the element is missing; parseDeviceProfiles handles
     * that case explicitly. Application profiles are parsed first because the usage profile parser
     * looks them up in the application profile repository.
     */
    @Override
    protected void parseCapacityStuff(Element rootElement) {
        Element capacityRequirementsRoot = rootElement.getFirstChildElement("capacityRequirements");
        parseApplicationProfiles(capacityRequirementsRoot);
        parseDeviceClasses(capacityRequirementsRoot);
        parseCapacityRequirements(capacityRequirementsRoot);
        parseDeviceProfiles(capacityRequirementsRoot);
        parseUsageProfiles(capacityRequirementsRoot);
    }

    /**
     * The lookup reads the application profile repository, so parseApplicationProfiles must have
     * run before this.
     */
    private void parseUsageProfiles(Element capacityRequirementsRoot) {
        DeviceClassParser.ApplicationProfileLookup lookup = new DeviceClassParser.ApplicationProfileRepositoryLookup(siteSurveyDomain.getApplicationProfileRepository());
        UsageProfileParser usageProfileParser = new UsageProfileParser(lookup, false);
        
        for (UsageProfile each : usageProfileParser.parse(
                list(capacityRequirementsRoot, "usageProfile", "usageProfiles", true))) {
            // Profiles already in the repository, by its contains check, are skipped, so a
            // duplicate is never added twice.
            if (!siteSurveyDomain.getUsageProfileRepository().contains(each)) {
                siteSurveyDomain.getUsageProfileRepository().add(each);
            }
        }
    }

    /**
     * Returns early, leaving the repository unchanged, when either the capacityRequirements root
     * or its deviceProfiles child is absent.
     */
    private void parseDeviceProfiles(Element capacityRequirementsRoot) {
        if (capacityRequirementsRoot == null
                || capacityRequirementsRoot.getFirstChildElement("deviceProfiles") == null) {
            /**
             * The device profiles element may be missing from the XML,
             * in which case there is nothing to parse.
             */
            return;
        }

        DeviceProfileParser deviceProfileParser = new DeviceProfileParser();
        Elements deviceProfilesElements = capacityRequirementsRoot
                .getFirstChildElement("deviceProfiles")
                .getChildElements("deviceProfile");

        for (DeviceProfile profile : deviceProfileParser.parse(deviceProfilesElements)) {
            // Same contains check as for usage profiles: an equal profile already in the
            // repository is kept and the parsed one is discarded.
            if (!siteSurveyDomain.getDeviceProfileRepository().contains(profile)) {
                siteSurveyDomain.getDeviceProfileRepository().add(profile);
            }
        }
    }

    /**
     * Nothing is added when networkCapacitySettings is absent. Each setting element becomes a new
     * NetworkCapacitySettings with a freshly generated ID, not an id taken from the XML.
     */
    protected void parseNetworkCapacitySettings(Element rootElement) {
        Element networkCapacitySettingsRoot = rootElement.getFirstChildElement("networkCapacitySettings");
        if (networkCapacitySettingsRoot != null) {
            Elements settingList = networkCapacitySettingsRoot.getChildElements("setting");
            for (int i = 0; i < settingList.size(); i++) {
                Element settingElement = settingList.get(i);
                NetworkCapacitySettings setting = new NetworkCapacitySettings(new ID(), AttributeParsers.nameFrom(settingElement), false);
                setting.setNumberOfSSIDs(AttributeParsers.integerFrom(settingElement, "numberOfSSIDs"));
                
                // A missing rtsCtsEnabled attribute falls back to
                // NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED.
                setting.setRTSCTS(AttributeParsers.booleanFrom(settingElement, "rtsCtsEnabled", NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED));
                parseBandSteeringConfiguration(settingElement, setting);
                setting.setMaxAssociatedClientsAmount(AttributeParsers.integerFrom(settingElement, "maxAssociatedClientsAmount"));
                
                parseABGRates(settingElement, setting);

                siteSurveyDomain.getNetworkCapacitySettingsRepository().add(setting);
            }
        }
    }

    /**
     * A missing bandSteering attribute gives Optional.empty rather than a default configuration.
     * Example: bandSteering="0.5" yields Optional.of(new BandSteeringConfiguration(0.5)).
     */
    private void parseBandSteeringConfiguration(Element settingElement, NetworkCapacitySettings setting) {
        final Double value = optionalDoubleFrom(settingElement, "bandSteering");
        if (value == null) {
            setting.setBandSteeringConfiguration(Optional.empty());
        } else {
            setting.setBandSteeringConfiguration(Optional.of(new BandSteeringConfiguration(value)));
        }
    }

    /**
     * Only rates listed under abgRates are touched; a setting without that element, or rates not
     * listed, keep whatever state the new setting started with.
     */
    private void parseABGRates(Element settingElement, NetworkCapacitySettings setting) {
        Element abgRatesElement = settingElement.getFirstChildElement("abgRates");
        if (abgRatesElement != null) {
            Elements rateElements = abgRatesElement.getChildElements("rate");
            for (int i = 0; i < rateElements.size(); i++) {
                final Element rateElement = rateElements.get(i);
                // Both the rate and its state are looked up by name from the id and state
                // attributes of each rate element.
                IEEE80211NonHTRate rate = IEEE80211NonHTRate.valueOf(rateElement.getAttributeValue("id"));
                IEEE80211RateState state = IEEE80211RateState.valueOf(rateElement.getAttributeValue("state"));

                setting.setRateState(rate, state);
            }
        }
    }

    /**
     * Capacity areas and exclusion areas come from the same capacityRelatedAreas element and go
     * into the same repository.
     */
    protected void parseCapacityRelatedAreas(Element rootElement) {
        Element areasRoot = rootElement.getFirstChildElement("capacityRelatedAreas");
        parseCapacityAreas(areasRoot);
        parseExclusionAreas(areasRoot);
    }

    /**
     * The name is XML-decoded before use. Areas whose map isNull are skipped without a warning,
     * and the rest are added together after the loop.
     */
    protected void parseExclusionAreas(Element rootElement) {
        Elements elements = list(rootElement, "exclusionArea", true);
        List<CapacityRelatedArea> areas = new ArrayList<>(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String name = AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element));
            Area area = parseArea(element.getFirstChildElement("area"));
            if (!area.getMap().isNull()) {
                CapacityRelatedArea exclusionArea = new ExclusionArea(area, name, true);
                areas.add(exclusionArea);
            }
        }
        siteSurveyDomain.getCapacityRelatedAreaRepository().addAll(areas);
    }

    /**
     * A capacity area is kept only if its map is set and a requirement can be found. Example:
     * coverageRequirementId names a requirement that is not in the repository, but the repository
     * holds a default one, so the area uses the default. With no default either, a warning is
     * logged and the area is dropped.
     */
    private void parseCapacityAreas(Element rootElement) {
        Elements elements = list(rootElement, "capacityArea", true);
        List<CapacityRelatedArea> areas = new ArrayList<>(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String name = AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element));
            Area area = parseArea(element.getFirstChildElement("area"));
            if (!area.getMap().isNull()) {
                List<UserDefinedAreaItem> capacityAreaItems = parseUserDefinedAreaItems(element.getFirstChildElement("capacityAreaItems"));
                Optional<Requirement> requirement = ProjectXmlParserUtil.getReferencedObject(element, "coverageRequirementId", siteSurveyDomain.getRequirementsRepository());
                if (!requirement.isPresent()) {
                    requirement = siteSurveyDomain.getRequirementsRepository().stream().filter(r -> r.isDefault()).findFirst();
                }
                if (!requirement.isPresent()) {
                    Logger.getLogger(ProjectXmlParserLatest.class).warn("Encountered capacity area that refers to nonexistent requirement, it will be discarded");
                } else {
                    UserDefinedArea capacityArea = new UserDefinedArea(area, name, capacityAreaItems, requirement.get(), true);
                    // The note is XML-decoded and its HTML characters are replaced with
                    // whitespace; it is added only when the result is not null.
                    final String note = AttributeParsers.replaceHtmlCharactersWithWhiteSpaceCharacters(AttributeParsers.xmlDecode(AttributeParsers.stringFrom(element, "note")));
                    if (note != null) {
                        capacityArea.getUserDefinedAreaNote().addNote(note);
                    }
                    // The color is set only when the attribute exists, so areas without one keep
                    // the default color of UserDefinedArea.
                    Attribute attribute = element.getAttribute("color");
                    if (attribute != null) {
                        capacityArea.setColor(element.getAttributeValue("color"));
                    }
                    areas.add(capacityArea);
                }
            }
        }
        siteSurveyDomain.getCapacityRelatedAreaRepository().addAll(areas);
    }

    /**
     * The caller must pass an existing element, since its capacityAreaItem children are read
     * directly. Items whose profiles cannot be resolved come back null and are left out of the
     * result.
     */
    protected List<UserDefinedAreaItem> parseUserDefinedAreaItems(Element areaItemsRoot) {
        List<UserDefinedAreaItem> result = new ArrayList<>();
        Elements items = areaItemsRoot.getChildElements("capacityAreaItem");
        for (int i = 0; i < items.size(); i++) {
            UserDefinedAreaItem item = parseUserDefinedAreaItem(items.get(i));
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns null when either the device profile id or the usage profile id fails to resolve;
     * otherwise it builds an item with a new ID and the devices count.
     */
    private UserDefinedAreaItem parseUserDefinedAreaItem(Element element) {
        int devices = AttributeParsers.integerFrom(element, "devices");
        Optional<DeviceProfile> deviceProfile = parseDeviceProfile(element);
        Optional<UsageProfile> usageProfile = parseUsageProfile(element);
        if (!deviceProfile.isPresent() || !usageProfile.isPresent()) {
            return null;
        } else {
            UserDefinedAreaItem item = new UserDefinedAreaItem(new ID(), devices, deviceProfile.get(), usageProfile.get());
            return item;
        }
    }

    /**
     * Resolves the deviceProfileId attribute against the device profile repository, so
     * parseDeviceProfiles must have filled it first.
     */
    private Optional<DeviceProfile> parseDeviceProfile(final Element deviceProfileElement) {
        return ProjectXmlParserUtil.getReferencedObject(
                deviceProfileElement,
                "deviceProfileId",
                siteSurveyDomain.getDeviceProfileRepository()
        );
    }

    /**
     * Resolves the usageProfileId attribute against the usage profile repository, so
     * parseUsageProfiles must have filled it first.
     */
    private Optional<UsageProfile> parseUsageProfile(final Element usageProfileElement) {
        return ProjectXmlParserUtil.getReferencedObject(
                usageProfileElement,
                "usageProfileId",
                siteSurveyDomain.getUsageProfileRepository()
        );
    }
}
