/*
 * Provides the operations behind capacity-related areas on survey maps: lookups and default
 * creation of usage, device and application profiles, listing and copying areas per map, placement
 * and overlap checks, numbered default names and per-map fill distances. Placement checks go
 * through the GeometryCache shared with the area repository. Two visitors pick the comparison by
 * area type: SameMapAreasVisitor selects the other areas of the same kind on a map, and
 * GeometryOverlapVisitor selects the geometric test for each cached entry. Legacy areas are
 * converted by a LegacyCapacityAreaConverter built here from the same repositories, which runs
 * whenever a listener from createUpdateListener fires.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.core.wifi.mimo.MimoDefinition;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.Geometries;
import com.sellenia.sitesurvey.model.capacityrelatedareas.GeometryCache;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItemRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ValidGeometry;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaSegment;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaToolBarController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.mapgraphics.InvalidBoudaryFinder;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Geometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CapacityRelatedAreaService {
    private static final Logger logger = LoggerFactory.getLogger(CapacityRelatedAreaService.class);

    /**
     * These localized prefixes start the generated names and also start the patterns below, so a
     * name generated as prefix-4 is matched again by its pattern on the next call.
     */
    private static final String areaNamePrefix = Messages.getString("CapacityRelatedAreaService.AreaNamePatternPrefix");
    private static final String exclusionAreaNamePrefix = Messages.getString("CapacityRelatedAreaService.ExclusionAreaNamePatternPrefix");
    private static final String profileNamePrefix = Messages.getString("CapacityRelatedAreaService.ProfileNamePatternPrefix");

    /**
     * Each pattern must match a whole name, since matches() is used, and group 1 captures the
     * digits after the hyphen that nextNumberedName parses.
     */
    private static final Pattern areaNamePattern = Pattern.compile(areaNamePrefix + "-([0-9]+)");
    private static final Pattern exclusionAreaNamePattern = Pattern.compile(exclusionAreaNamePrefix + "-([0-9]+)");
    private static final Pattern profileNamePattern = Pattern.compile(profileNamePrefix + "-([0-9]+)");
    private static final Pattern usageProfileNamePattern = Pattern.compile(profileNamePrefix + "-([0-9]+)");

    /**
     * Package-private so that SameMapAreasVisitor can read the exclusion and user-defined area
     * lists directly.
     */
    final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final UsageProfileRepository usageProfileRepository;
    private final ApplicationProfileRepository applicationProfileRepository;
    private final DeviceProfileRepository deviceProfileRepository;
    private final UserDefinedAreaItemRepository userDefinedAreaItemRepository;
    private final RequirementsService requirementsService;

    /**
     * Converts legacy areas and is built over the same repositories this service uses; it is
     * returned by getContext and run by listeners from createUpdateListener.
     */
    private final LegacyCapacityAreaConverter context;
    /**
     * Taken from the area repository in the constructor, so the entries looked up here are the
     * ones that repository keeps.
     */
    private final GeometryCache geometryCache;
    private final MapRepository mapRepository;
    /**
     * The constructor does not set this, so it is null until setToolBarController is called.
     */
    private CapacityRelatedAreaToolBarController toolBarController;

    public CapacityRelatedAreaService(CapacityRelatedAreaRepository capacityRelatedAreaRepository,
                                      UsageProfileRepository usageProfileRepository,
                                      ApplicationProfileRepository applicationProfileRepository,
                                      DeviceProfileRepository deviceProfileRepository,
                                      MapRepository mapRepository,
                                      CoverageAreaRepository coverageAreaRepository,
                                      RequirementRepository requirementRepository,
                                      UserDefinedAreaItemRepository userDefinedAreaItemRepository,
                                      RequirementsService requirementsService) {
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        this.geometryCache = capacityRelatedAreaRepository.getGeometryCache();
        this.usageProfileRepository = usageProfileRepository;
        this.applicationProfileRepository = applicationProfileRepository;
        this.deviceProfileRepository = deviceProfileRepository;
        this.userDefinedAreaItemRepository = userDefinedAreaItemRepository;
        this.requirementsService = requirementsService;

        // coverageAreaRepository and requirementRepository go only to the converter and are not
        // kept as fields.
        this.context = new LegacyCapacityAreaConverter(this.capacityRelatedAreaRepository, coverageAreaRepository,
                mapRepository, deviceProfileRepository, usageProfileRepository, userDefinedAreaItemRepository,
                requirementRepository,
                applicationProfileRepository);
        this.mapRepository = mapRepository;
    }


    /**
     * Returns a fill distance for each map. In point mode every map from the repository gets the
     * default slot size, without applying shouldInclude. Otherwise only the included maps, with
     * their client area polygons, go to FillDistanceCalculator, together with whether hybrid mode
     * applies.
     */
    public static Map<com.sellenia.survey.model.map.Map, Double> computeFillDistances(
            MapRepository mapRepository,
            CapacityRelatedAreaRepository capacityRelatedAreaRepository,
            AccessPointRepository accessPointRepository,
            boolean includeSimulatedRadiosForHybridModel,
            Predicate<com.sellenia.survey.model.map.Map> shouldInclude,
            VisualizationModeEnum visualizationMode,
            FillDistanceSetting fillDistanceSetting) {

        if (visualizationMode.isPointMode()) {
            return mapRepository.listAll().stream().collect(Collectors.toMap(map -> map, map -> FillDistanceSetting.DEFAULT.getSlotSize()));
        }

        // Collectors.toMap throws IllegalStateException if listAll yields the same map twice.
        Map<com.sellenia.survey.model.map.Map, List<Geometry>> allClientAreas = mapRepository
                .listAll()
                .stream()
                .filter(shouldInclude)
                .collect(Collectors.toMap(map -> map, capacityRelatedAreaRepository::getClientAreaPolygonsForMap));

        // Hybrid mode needs both the caller's flag and at least one simulated radio whose owner
        // sits on an included map. For example, if the flag is set but every simulated radio is on
        // an excluded map, the result is survey-data-only mode.
        boolean isHybridMode = includeSimulatedRadiosForHybridModel &&
                accessPointRepository.simulatedRadios()
                        .filter(simulatedRadio -> shouldInclude.test(simulatedRadio.getOwner().getPosition().getMap())).count() > 0;

        if (isHybridMode) {
            logger.debug("Visualization is done in hybrid mode");
        }
        else {
            logger.debug("Visualization is done in survey data only mode");
        }

        return new FillDistanceCalculator(allClientAreas, fillDistanceSetting, isHybridMode).calculate();
    }

    public LegacyCapacityAreaConverter getContext() {
        return context;
    }

    /**
     * Each notification runs the legacy area conversion again with the given requirement service.
     */
    public UpdateListener createUpdateListener(CapacityRequirementService capacityRequirementService) {
        return () -> {
            context.convertLegacyAreas(capacityRequirementService);
        };
    }

    public CapacityRelatedAreaRepository getCapacityRelatedAreaRepository() {
        return capacityRelatedAreaRepository;
    }

    public UsageProfileRepository getUsageProfileRepository() {
        return usageProfileRepository;
    }

    public DeviceProfileRepository getDeviceProfileRepository() {
        return deviceProfileRepository;
    }

    public UserDefinedAreaItemRepository getUserDefinedAreaItemRepository() {
        return userDefinedAreaItemRepository;
    }

    public List<ApplicationProfile> listApplicationProfiles() {
        return applicationProfileRepository.listAll();
    }

    public List<UsageProfile> listUsageProfiles() {
        return usageProfileRepository.listAll();
    }

    public List<DeviceProfile> listDeviceProfiles() {
        return deviceProfileRepository.listAll();
    }

    /**
     * Profiles without a localization key are skipped before the comparison. Returns the first
     * profile whose key equals the argument, or null when none matches; the next two lookups
     * follow the same rule.
     */
    public DeviceProfile findDeviceProfileByKey(String key) {
        return deviceProfileRepository.listAll().stream()
                .filter(deviceProfile -> deviceProfile.getLocalizationKey() != null)
                .filter(deviceProfile -> deviceProfile.getLocalizationKey().equals(key))
                .findFirst().orElse(null);
    }

    public UsageProfile findUsageProfileByKey(String key) {
        return usageProfileRepository.listAll().stream()
                .filter(usageProfile -> usageProfile.getLocalizationKey() != null)
                .filter(usageProfile -> usageProfile.getLocalizationKey().equals(key))
                .findFirst().orElse(null);
    }

    public ApplicationProfile findApplicationProfileByKey(String key) {
        return applicationProfileRepository.listAll().stream()
                .filter(applicationProfile -> applicationProfile.getLocalizableName().getKey() != null)
                .filter(applicationProfile -> applicationProfile.getLocalizableName().getKey().equals(key))
                .findFirst().orElse(null);
    }

    /**
     * Produces one segment for each AreaSegment of each area's shape, keeping area order and
     * segment order; an empty list gives an empty result.
     */
    public List<CapacityRelatedAreaSegment> createAreaSegments(List<UserDefinedArea> areas) {
        List<CapacityRelatedAreaSegment> segments = new ArrayList<>();
        for (UserDefinedArea area : areas) {
            Iterator<AreaSegment> it = area.getArea().areaSegmentIterator();
            while (it.hasNext()) {
                segments.add(new CapacityRelatedAreaSegment(area, it.next()));
            }
        }
        return segments;
    }

    /**
     * Requires exact equality of the width and height values returned by the two maps.
     */
    private boolean haveSameDimensions(com.sellenia.survey.model.map.Map newMap,
                                                        com.sellenia.survey.model.map.Map oldMap) {
        return newMap.getWidth() == oldMap.getWidth() && newMap.getHeight() == oldMap.getHeight();
    }

    /**
     * Recreates every area found on targetMap as a new area on associatedGroundPlan, reusing each
     * polygon unchanged, which is why both maps must have the same width and height.
     */
    public void copyAreasToMap(com.sellenia.survey.model.map.Map targetMap, com.sellenia.survey.model.map.Map associatedGroundPlan) {

        // This check runs before anything is read or created, so mismatched maps leave the
        // repository untouched.
        if (!haveSameDimensions(targetMap, associatedGroundPlan)) {
            throw new IllegalArgumentException("Can't copy capacity related areas between maps of different dimensions");
        }

        List<CapacityRelatedArea> newAreas = new ArrayList<>();
        for (CapacityRelatedArea existingArea : listAreasOnMap(targetMap)) {
            if (existingArea instanceof UserDefinedArea) {
                UserDefinedArea userDefinedArea = (UserDefinedArea) existingArea;
                // Each item gets a fresh ID and the same device count, but it refers to the same
                // device and usage profile objects; the requirement and color are passed over
                // unchanged.
                List<UserDefinedAreaItem> items = new ArrayList<>();
                for (UserDefinedAreaItem item : userDefinedArea.listUserDefinedAreaItems()) {
                    items.add(new UserDefinedAreaItem(new ID(),
                            item.getNumberOfDevices(),
                            item.getDeviceProfile(),
                            item.getUsageProfile()));
                }
                UserDefinedArea newArea = new UserDefinedArea(
                        associatedGroundPlan.createArea(existingArea.getArea().asPolygon()),
                        userDefinedArea.getName(),
                        items,
                        userDefinedArea.getRequirement(),
                        userDefinedArea.isCompleted(), userDefinedArea.isConsideredInPlanning(),
                        userDefinedArea.getColor());
                newAreas.add(newArea);
            } else {
                // Any area that is not a UserDefinedArea is recreated as an ExclusionArea that
                // carries only its name and completion flag.
                newAreas.add(new ExclusionArea(associatedGroundPlan.createArea(existingArea.getArea().asPolygon()),
                        existingArea.getName(), existingArea.isCompleted()));
            }
        }

        // All copies are stored together with a single addAll after the loop.
        capacityRelatedAreaRepository.addAll(newAreas);
    }

    /**
     * Whether an area is on the map is decided by equals on the area's map.
     */
    public List<UserDefinedArea> listUserDefinedAreasOnMap(com.sellenia.survey.model.map.Map map) {
        return capacityRelatedAreaRepository.getAllUserDefinedAreas().stream()
                .filter(area -> area.getMap().equals(map))
                .collect(Collectors.toList());
    }

    public List<CapacityRelatedArea> listAreasOnMap(com.sellenia.survey.model.map.Map map) {
        return capacityRelatedAreaRepository.listAll().stream()
                .filter(area -> area.getMap().equals(map))
                .collect(Collectors.toList());
    }

    /**
     * Takes the completion flag from the tested area itself, whereas isPlacementAllowedOnMap takes
     * the flag from the caller and gathers the comparison areas itself.
     */
    public boolean isPlacementAllowed(CapacityRelatedArea testedArea,
                                      List<CapacityRelatedArea> existingAreas) {
        // Validity depends on whether the item is completed or not
        boolean completedArea = testedArea.isCompleted();
        return isPlacementValid(testedArea, existingAreas, completedArea);
    }

    /**
     * Compares only against other areas of the same kind on the given map, exclusion against
     * exclusion and user-defined against user-defined, as chosen by SameMapAreasVisitor; the
     * changed area itself is left out by ID.
     */
    public boolean isPlacementAllowedOnMap(CapacityRelatedArea changedArea,
                                           com.sellenia.survey.model.map.Map map,
                                           boolean isCompleted) {
        List<CapacityRelatedArea> allAreas = listOtherAreas(map, changedArea);
        return isPlacementValid(changedArea, allAreas, isCompleted);
    }

    /**
     * ValidGeometry and Geometries both receive completedArea, so the same outline is judged and
     * built according to whether it is treated as completed.
     */
    public boolean isPlacementValid(CapacityRelatedArea testedArea,
                                     List<CapacityRelatedArea> existingAreas,
                                     boolean completedArea) {
        if (!ValidGeometry.isValid(testedArea, completedArea)) {
            // No overlap test is made for an invalid geometry
            return true;
        } else {
            return checkAgainstGeometries(testedArea, existingAreas, completedArea);
        }
    }

    public boolean checkAgainstGeometries(CapacityRelatedArea testedArea, List<CapacityRelatedArea> existingAreas,
                                          boolean completedArea) {
        // The geometry is built with the same completion flag that was used for the validity
        // check.
        Geometry testedGeometry = Geometries.getGeometry(testedArea, completedArea);
        return isGeometryPlaceable(testedGeometry, existingAreas);
    }

    public boolean isGeometryPlaceable(Geometry testedGeometry, List<CapacityRelatedArea> existingAreas) {
        for (CapacityRelatedArea existingArea : existingAreas) {
            // Each existing area's geometry comes from the shared GeometryCache instead of being
            // rebuilt from its outline.
            GeometryCache.Entry entry = geometryCache.get(existingArea);
            // Valid areas only, invalid areas are skipped
            if (!entry.isValid() || conflictsWithEntry(testedGeometry, entry)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Only exclusion areas on the map are consulted; user-defined areas take no part in point
     * checks.
     */
    public boolean isPointAllowed(Point<Double> point,
                                  com.sellenia.survey.model.map.Map map,
                                  Optional<CapacityRelatedArea> changedArea) {
        return isPointOutsideAreas(point, listExclusionAreasOnMap(map, changedArea));
    }

    private boolean isJtsPointOutsideAreas(org.locationtech.jts.geom.Point point,
                                           List<ExclusionArea> areas) {
        for (ExclusionArea exclusionArea : areas) {
            GeometryCache.Entry entry = geometryCache.get(exclusionArea);
            // Valid areas only, invalid areas allows all placements
            if (entry.isValid()) {
                boolean isOverlap = !isDisjointFromInner(point, entry);
                if (isOverlap) {
                    return true;
                }
            }
        }
        return false;
    }

    // Exclusion areas on the map, without the changed area
    private List<ExclusionArea> listExclusionAreasOnMap(com.sellenia.survey.model.map.Map map,
                                                        Optional<CapacityRelatedArea> changedArea) {
        // Collect all other items
        List<ExclusionArea> otherExclusionAreas = capacityRelatedAreaRepository.getAllExclusionAreas().stream()
                .filter(area -> area.getMap().equals(map))
                .collect(Collectors.toList());

        // Filter out the changed item
        if (changedArea.isPresent()) {
            // Removal uses the area's equals method, and only the first equal element is removed.
            otherExclusionAreas.remove(changedArea.get());
        }
        return otherExclusionAreas;
    }

    private boolean isPointOutsideAreas(Point<Double> point,
                                        List<ExclusionArea> areas) {
        // Converts the survey point to a JTS point so that it can be compared with the cached JTS
        // geometries.
        org.locationtech.jts.geom.Point jtsPoint = Geometries.getPoint(point);
        return isJtsPointOutsideAreas(jtsPoint, areas);
    }

    /**
     * The visitor dispatches on the type of the cached entry's area, not on the tested geometry:
     * exclusion areas use isDisjointFromInner and user-defined areas use isWithinBounds.
     */
    private boolean conflictsWithEntry(Geometry testedGeometry, GeometryCache.Entry entry) {
        return entry.getArea().visit(new GeometryOverlapVisitor(this, testedGeometry, entry));
    }

    /**
     * Package-private so GeometryOverlapVisitor can call it. JTS disjoint is true only when the
     * two geometries share no point, boundaries included, so a geometry that touches the inner
     * edge is not disjoint.
     */
    boolean isDisjointFromInner(Geometry testedGeometry, GeometryCache.Entry entry) {
        return entry.getInner().disjoint(testedGeometry);
    }

    /**
     * True in three cases, checked in this order: the tested geometry shares no point with the
     * inner geometry, it contains the whole inner geometry, or the outer geometry contains it. For
     * example, a small square lying wholly inside the outer geometry but overlapping part of the
     * inner one passes by the third case.
     */
    boolean isWithinBounds(Geometry testedGeometry, GeometryCache.Entry entry) {
        Geometry inner = entry.getInner();
        boolean disjointWithInner = inner.disjoint(testedGeometry);
        return disjointWithInner || testedGeometry.contains(inner) || entry.getOuter().contains(testedGeometry);
    }

    /**
     * Delegates to InvalidBoudaryFinder, which receives this service as well as the area.
     */
    public Path2D.Double getInvalidBoundary(CapacityRelatedArea area) {
        return new InvalidBoudaryFinder(area, this).getInvalidBoundary();
    }

    public List<CapacityRelatedArea> listOtherAreasOnSameMap(CapacityRelatedArea area) {
        return listOtherAreas(area.getMap(), area);
    }

    /**
     * The area's own type decides which repository list is searched, through SameMapAreasVisitor;
     * the map argument may differ from the area's own map.
     */
    public List<CapacityRelatedArea> listOtherAreas(com.sellenia.survey.model.map.Map map,
                                                                CapacityRelatedArea area) {
        SameMapAreasVisitor visitor = new SameMapAreasVisitor(this, map);
        return area.visit(visitor);
    }


    /**
     * Keeps the areas on the given map whose ID differs from the given area's ID, so a different
     * object with the same ID is also left out.
     */
    List<CapacityRelatedArea> filterOtherAreas(com.sellenia.survey.model.map.Map map,
                                                           CapacityRelatedArea capacityRelatedArea,
                                                           List<? extends CapacityRelatedArea> areas) {
        ID id = capacityRelatedArea.getId();
        return areas.stream()
                .filter(area -> area.getMap().equals(map))
                .filter(area -> !area.getId().equals(id))
                .collect(Collectors.toList());
    }

    /**
     * Falls back from the active requirement to the first listed one, and returns null when there
     * is no active requirement and the list is empty.
     */
    public Requirement getActiveOrFirstRequirement() {
        Requirement activeRequirement = requirementsService.getActiveRequirement();
        if (activeRequirement != null) {
            return activeRequirement;
        }
        if (!requirementsService.listRequirements().isEmpty()) {
            return requirementsService.listRequirements().get(0);
        }
        return null;
    }

    /**
     * The default item has 50 devices, and either profile is null if its localization key is not
     * found.
     */
    public UserDefinedAreaItem createDefaultUserDefinedAreaItem() {
        UsageProfile usageProfile = findUsageProfileByKey("UsageProfile.BackgroundUsage");
        DeviceProfile profileForGenericLaptop = findDeviceProfileByKey("DeviceProfile.GenericLaptop");
        return new UserDefinedAreaItem(new ID(), 50, profileForGenericLaptop, usageProfile);
    }

    /**
     * Nothing is registered in a repository here. The name is a fixed non-localized string, the
     * access category is best effort, and the protocol set holds only UNKNOWN.
     */
    public ApplicationProfile createDefaultApplicationProfile() {
        double successfulDownloadRate = 0.5d;
        int sessionDuration = 1500;
        IEEE80211eAccessCategory accessCategory = IEEE80211eAccessCategory.IEEE_802_11_E_BE;
        return new DefaultApplicationProfile(LocalizableName.nonLocalizedName("App"), sessionDuration, successfulDownloadRate, accessCategory, false, ApplicationProtocol.UNKNOWN.toSet());
    }

    /**
     * Arrays.asList gives a fixed-size list that holds the single application profile.
     */
    public UsageProfile createUsageProfile(String name, ApplicationProfile applicationProfile) {
        return new UsageProfile(name, Arrays.asList(applicationProfile), true);
    }

    /**
     * The name continues the numbering of the existing device profiles, so if they go up to
     * prefix-2 the new one is prefix-3. The profile is created as completed with two streams.
     */
    public DeviceProfile createDefaultDeviceProfile() {
        boolean completed = true;
        return new DeviceProfile(generateProfileName(listDeviceProfiles()),
                DeviceProfileTechnology.AC, ChannelBandwidth.BW_80, createMimoDefinition(2), completed, Collections.emptyMap());
    }

    /**
     * All four MIMO values are set to the same stream count.
     */
    public MimoDefinition createMimoDefinition(int numberOfStreams) {
        return new MimoDefinition(Integer.valueOf(numberOfStreams), Integer.valueOf(numberOfStreams), numberOfStreams, numberOfStreams);
    }

    public ApplicationProfile getLowSlaApplicationProfile() {
        return findApplicationProfileByKey("ApplicationProfile.LowSla");
    }

    /**
     * The same localized label is used as the name here, in createDefaultRequirement and in
     * createPlaceholderDeviceProfile.
     */
    public UsageProfile createDefaultUsageProfile() {
        return createUsageProfile(Messages.getString("AreaOptionsView.ConfigureProfiles"),
                createDefaultApplicationProfile());
    }

    public Requirement createDefaultRequirement() {
        return new Requirement(Messages.getString("AreaOptionsView.ConfigureProfiles"));
    }

    /**
     * Technology, bandwidth and MIMO definition are null and the profile is marked not completed,
     * so any code that reads it must handle those null fields.
     */
    public DeviceProfile createPlaceholderDeviceProfile() {
        return new DeviceProfile(Messages.getString("AreaOptionsView.ConfigureProfiles"),
                null,
                null,
                null,
                false, Collections.emptyMap());
    }

    /**
     * The numbering is computed only from the names in the list passed in.
     */
    public static String generateAreaName(List<UserDefinedArea> areas) {
        return nextNumberedName(areas.stream()
                .map(area -> area.getName())
                .collect(Collectors.toList()), areaNamePrefix, areaNamePattern);
    }

    public static String generateExclusionAreaName(List<ExclusionArea> areas) {
        return nextNumberedName(areas.stream()
                .map(area -> area.getName())
                .collect(Collectors.toList()), exclusionAreaNamePrefix, exclusionAreaNamePattern);
    }

    public static String generateProfileName(List<DeviceProfile> profiles) {
        return nextNumberedName(profiles.stream()
                .map(profile -> profile.getDisplayName())
                .collect(Collectors.toList()), profileNamePrefix, profileNamePattern);
    }

    public static String generateUsageProfileName(List<UsageProfile> profiles) {
        return nextNumberedName(profiles.stream()
                .map(profile -> profile.getDisplayName())
                .collect(Collectors.toList()), "Profile", usageProfileNamePattern);
    }

    /**
     * A null heatmap counts as empty; the isEmpty check and then the area iterator check run only
     * on a non-null heatmap.
     */
    public static boolean isHeatmapEmpty(Heatmap heatmap) {
        return heatmap == null || heatmap.isEmpty() || !heatmap.areas().hasNext();
    }

    /**
     * Takes the highest number among the names that fully match the pattern and adds one, ignoring
     * all other names. For example, prefix-3, prefix-7 and Office give prefix-8, and an empty list
     * gives prefix-1. A digit run too large for an int makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static String nextNumberedName(List<String> areaNames, String prefix, Pattern namePattern) {
        int nextNumber = 0;
        for (String areaName : areaNames) {
            Matcher matcher = namePattern.matcher(areaName);
            if (matcher.matches()) {
                String number = matcher.group(1);
                int parsedNumber = Integer.parseInt(number);
                if (parsedNumber > nextNumber) {
                    nextNumber = parsedNumber;
                }
            }
        }
        // The prefix and number are joined with a hyphen, the same form the patterns expect.
        return prefix + "-" + (nextNumber + 1);
    }

    /**
     * Sorts the map's user-defined areas by area in square metres, largest first. A map with no
     * such areas gives an empty Optional, and among equal sizes the one listed first is kept,
     * because sorting an ordered stream is stable.
     */
    public Optional<UserDefinedArea> findLargestArea(com.sellenia.survey.model.map.Map map) {
        return listUserDefinedAreasOnMap(map)
                .stream()
                .sorted(comparatorByAreaDescending())
                .findFirst();
    }

    private Comparator<? super UserDefinedArea> comparatorByAreaDescending() {
        // The arguments are compared in reverse to sort in descending order: for areas of 10 and
        // 30 square metres, Double.compare(30, 10) is positive, so the 10 square-metre area sorts
        // after the 30.
        return (Comparator<UserDefinedArea>) (area1, area2) -> {
            double a = area2.getArea().areaInSquareMetres();
            double b = area1.getArea().areaInSquareMetres();
            return Double.compare(a, b);
        };
    }

    public void setToolBarController(CapacityRelatedAreaToolBarController toolBarController) {
        this.toolBarController = toolBarController;
    }

    public CapacityRelatedAreaToolBarController getToolBarController() {
        return toolBarController;
    }

}
