/*
 * Gathers operations on capacity related areas and on the device, usage and application profiles
 * they use, over repositories handed in at construction. Placement checks turn an area into a JTS
 * geometry and test it against the cached inner and outer geometries of other areas on the same
 * map. AreaGeometryVisitor picks the test for each area type. The service also copies areas
 * between maps of equal size, computes per-map slot sizes for visualization, and builds default
 * and placeholder profiles. It generates the next numbered name for new areas and profiles too.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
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
import com.sellenia.wifi.mimo.MimoDefinition;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.locationtech.jts.geom.Geometry;

/**
 * Service class for all things related to capacity related areas.
 */
public class CapacityRelatedAreaService {

    private static final Logger log = Logger.getLogger(CapacityRelatedAreaService.class);

    /**
     * These localized prefixes are read once at class load and form both the generated names and
     * the regexes below, so changed message text changes which existing names are counted.
     */
    private static final String AREA_NAME_PREFIX = Messages.getString("CapacityRelatedAreaService.AreaNamePatternPrefix");
    private static final String EXCLUSION_AREA_NAME_PREFIX = Messages.getString("CapacityRelatedAreaService.ExclusionAreaNamePatternPrefix");
    private static final String PROFILE_NAME_PREFIX = Messages.getString("CapacityRelatedAreaService.ProfileNamePatternPrefix");

    /**
     * nextNumberedName uses matches(), so a name only counts if the whole of it is the prefix, a
     * hyphen and one or more digits; the digits are group 1.
     */
    private static final Pattern AREA_NAME_PATTERN = Pattern.compile(AREA_NAME_PREFIX + "-([0-9]+)");
    private static final Pattern EXCLUSION_AREA_NAME_PATTERN = Pattern.compile(EXCLUSION_AREA_NAME_PREFIX + "-([0-9]+)");
    private static final Pattern PROFILE_NAME_PATTERN = Pattern.compile(PROFILE_NAME_PREFIX + "-([0-9]+)");
    private static final Pattern USAGE_PROFILE_NAME_PATTERN = Pattern.compile(PROFILE_NAME_PREFIX + "-([0-9]+)");

    /**
     * Package-visible, unlike the other repositories, and also the source of geometryCache.
     */
    final CapacityRelatedAreaRepository capacityRelatedAreaRepository;

    private final UsageProfileRepository usageProfileRepository;
    private final ApplicationProfileRepository applicationProfileRepository;
    private final DeviceProfileRepository deviceProfileRepository;
    private final UserDefinedAreaItemRepository userDefinedAreaItemRepository;
    private final RequirementsService requirementsService;

    /**
     * Built in the constructor from the same repositories; the update listener runs its
     * legacy-area conversion.
     */
    private final LegacyCapacityAreaConverter visualization;
    /**
     * Shared with the area repository; placement checks read each area's inner and outer geometry
     * from it.
     */
    private final GeometryCache geometryCache;
    private final MapRepository mapRepository;

    /**
     * coverageAreaRepository and requirementRepository only feed the converter; mapRepository is
     * passed to it and also kept as a field.
     */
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
        this.geometryCache = this.capacityRelatedAreaRepository.getGeometryCache();
        this.applicationProfileRepository = applicationProfileRepository;
        this.deviceProfileRepository = deviceProfileRepository;
        this.usageProfileRepository = usageProfileRepository;
        this.userDefinedAreaItemRepository = userDefinedAreaItemRepository;
        this.requirementsService = requirementsService;
        this.visualization = new LegacyCapacityAreaConverter(
                this.capacityRelatedAreaRepository,
                coverageAreaRepository,
                mapRepository,
                deviceProfileRepository,
                usageProfileRepository,
                userDefinedAreaItemRepository,
                requirementRepository,
                applicationProfileRepository);
        this.mapRepository = mapRepository;
    }


    /**
     * @return A map from map to corresponding slot sizes
     */
    public static Map<com.sellenia.survey.model.map.Map, Double> calculateSlotSizes(MapRepository mapRepository,
                                                                    CapacityRelatedAreaRepository capacityRelatedAreaRepository,
                                                                    AccessPointRepository accessPointRepository,
                                                                    boolean allowHybridMode,
                                                                    Predicate<com.sellenia.survey.model.map.Map> shouldIncludeMap,
                                                                    VisualizationModeEnum mode,
                                                                    FillDistanceSetting resolution) {

        // In point mode every map in the repository gets the default slot size, without applying
        // shouldIncludeMap; otherwise only included maps go to SlotSizeCalculator with their
        // client area polygons.
        Map<com.sellenia.survey.model.map.Map, Double> slotSizeMap;
        if (mode.isPointMode()) {
            // Collectors.toMap throws IllegalStateException if listAll returns the same map twice.
            slotSizeMap = mapRepository.listAll().stream()
                    .collect(Collectors.toMap(map -> map, map -> FillDistanceSetting.DEFAULT.getSlotSize()));
        } else {
            Map clientAreaPolygons = mapRepository
                    .listAll().stream()
                    .filter(shouldIncludeMap)
                    .collect(Collectors.toMap(map -> map,
                            capacityRelatedAreaRepository::getClientAreaPolygonsForMap));

            // Hybrid mode needs both the flag and at least one simulated radio whose owner sits on
            // an included map. For example, allowHybridMode true with two simulated radios, one on
            // an included map, gives a count of 1 and so hybrid areas.
            boolean useHybridAreas = allowHybridMode && accessPointRepository.simulatedRadios()
                    .filter(sr -> shouldIncludeMap.test(sr.getOwner().getPosition().getMap())).count() > 0;
            if (useHybridAreas) {
                log.debug("Visualization is done in hybrid mode");
            } else {
                log.debug("Visualization is done in survey data only mode");
            }
            // The calculator gets the per-map polygons, the resolution and the hybrid flag, and
            // returns the slot size for each map.
            slotSizeMap = new SlotSizeCalculator(
                    clientAreaPolygons,
                    resolution,
                    useHybridAreas
            ).computeSlotSizes();
        }
        return slotSizeMap;
    }


    public LegacyCapacityAreaConverter getVisualization() {
        return visualization;
    }

    /**
     * Listen to changes, and try to convert legacy areas
     */
    public UpdateListener createUpdateListener(CapacityRequirementManager context) {
        // Every update notification runs the legacy conversion against the given manager, and the
        // listener keeps a reference to context for that.
        return () -> {
            visualization.convertLegacyAreas(context);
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
     * Linear scan returning the first profile whose localization key equals key, or null if none
     * does. A null key never matches because profiles without a key are skipped first.
     */
    public DeviceProfile findDeviceProfileByKey(String key) {
        return deviceProfileRepository.listAll().stream()
                .filter(dp -> dp.getLocalizationKey() != null && dp.getLocalizationKey().equals(key))
                .findFirst().orElse(null);
    }

    /**
     * Same first-match scan as findDeviceProfileByKey, over usage profiles; null when nothing
     * matches.
     */
    public UsageProfile findUsageProfileByKey(String key) {
        return usageProfileRepository.listAll().stream()
                .filter(up -> up.getLocalizationKey() != null && up.getLocalizationKey().equals(key))
                .findFirst().orElse(null);
    }

    /**
     * Matches on the localizable name's key rather than a localization key; getLocalizableName()
     * must not return null, or the filter throws NullPointerException.
     */
    public ApplicationProfile findApplicationProfileByKey(String key) {
        return applicationProfileRepository.listAll().stream()
                .filter(dp -> dp.getLocalizableName().getKey() != null &&
                        dp.getLocalizableName().getKey().equals(key))
                .findFirst().orElse(null);
    }


    /**
     * Flattens the areas into one segment wrapper per AreaSegment, in area order and then iterator
     * order; an empty list gives an empty result.
     */
    public List<CapacityRelatedAreaSegment> createAreaSegments(List<UserDefinedArea> areas) {
        List<CapacityRelatedAreaSegment> segments = new ArrayList<>();
        for (UserDefinedArea area : areas) {
            Iterator<AreaSegment> iterator = area.getArea().areaSegmentIterator();
            while (iterator.hasNext()) {
                AreaSegment seg = iterator.next();
                segments.add(new CapacityRelatedAreaSegment(area, seg));
            }
        }
        return segments;
    }

    /**
     * Width and height are compared with ==; copyCapacityRelatedAreas uses this to refuse maps of
     * different size.
     */
    private boolean hasSameDimensions(com.sellenia.survey.model.map.Map sourceMap, com.sellenia.survey.model.map.Map targetMap) {
        return sourceMap.getWidth() == targetMap.getWidth() &&
                sourceMap.getHeight() == targetMap.getHeight();
    }

    /**
     * Copies every area of sourceMap onto targetMap by recreating its polygon there. User-defined
     * areas keep name, requirement, flags and color, but get new items with fresh IDs that share
     * the old device and usage profile objects.
     */
    public void copyCapacityRelatedAreas(com.sellenia.survey.model.map.Map sourceMap, com.sellenia.survey.model.map.Map targetMap) {
        if (!hasSameDimensions(sourceMap, targetMap)) {
            throw new IllegalArgumentException("Can't copy capacity related areas between maps of different dimensions");
        }
        // Copies are collected first and added in one addAll call at the end, so if building any
        // copy throws, nothing is added.
        List<CapacityRelatedArea> newAreas = new ArrayList<>();
        for (CapacityRelatedArea capacityRelatedArea : listCapacityRelatedAreas(sourceMap)) {
            if (capacityRelatedArea instanceof UserDefinedArea) {
                UserDefinedArea oldUserDefinedArea = (UserDefinedArea) capacityRelatedArea;
                List<UserDefinedAreaItem> newAreaItems = new ArrayList<>();
                for (UserDefinedAreaItem oldAreaItem : oldUserDefinedArea.listUserDefinedAreaItems()) {
                    newAreaItems.add(new UserDefinedAreaItem(
                            new ID(),
                            oldAreaItem.getNumberOfDevices(),
                            oldAreaItem.getDeviceProfile(),
                            oldAreaItem.getUsageProfile()));
                }
                newAreas.add(new UserDefinedArea(
                        targetMap.createArea(capacityRelatedArea.getArea().asPolygon()),
                        oldUserDefinedArea.getName(),
                        newAreaItems,
                        oldUserDefinedArea.getRequirement(),
                        oldUserDefinedArea.isCompleted(),
                        oldUserDefinedArea.isConsideredInPlanning(),
                        oldUserDefinedArea.getColor()));
            } else {
                // Any area that is not a UserDefinedArea is copied as an ExclusionArea, keeping
                // only polygon, name and completed flag.
                newAreas.add(new ExclusionArea(
                        targetMap.createArea(capacityRelatedArea.getArea().asPolygon()),
                        capacityRelatedArea.getName(),
                        capacityRelatedArea.isCompleted()));
            }
        }
        this.capacityRelatedAreaRepository.addAll(newAreas);
    }

    /**
     * Filters by map equality over all user-defined areas; listCapacityRelatedAreas does the same
     * over every area type.
     */
    public List<UserDefinedArea> listUserDefinedAreas(com.sellenia.survey.model.map.Map map) {
        return capacityRelatedAreaRepository.getAllUserDefinedAreas().stream()
                .filter(ca -> ca.getMap().equals(map))
                .collect(Collectors.toList());
    }

    public List<CapacityRelatedArea> listCapacityRelatedAreas(com.sellenia.survey.model.map.Map map) {
        return capacityRelatedAreaRepository.listAll().stream()
                .filter(e -> e.getMap().equals(map))
                .collect(Collectors.toList());
    }


    /**
     * Uses the area's own completed flag and the caller's list as given, so the caller decides
     * whether the area itself is in otherAreas.
     */
    public boolean isAreaPlaceable(CapacityRelatedArea area,
                                   List<CapacityRelatedArea> otherAreas) {
        return isAreaPlaceableInList(area, otherAreas, area.isCompleted());
    }

    /**
     * Compares against the list listAreasOnMap builds for map, with area passed as the one to
     * leave out.
     */
    public boolean isAreaPlaceableOnMap(CapacityRelatedArea area,
                                        com.sellenia.survey.model.map.Map map,
                                        boolean isCompleted) {
        return isAreaPlaceableInList(area, listAreasOnMap(map, area), isCompleted);
    }

    public boolean isAreaPlaceableInList(CapacityRelatedArea area,
                                         List<CapacityRelatedArea> otherAreas,
                                         boolean areaIsCompleted) {
        // Invalid areas can always be placed
        if (!ValidGeometry.isValid(area, areaIsCompleted)) {
            return true;
        } else {
            // Valid areas are judged by isGeometryPlaceable with the same completed flag.
            return isGeometryPlaceable(area, otherAreas, areaIsCompleted);
        }
    }

    public boolean isGeometryPlaceable(final CapacityRelatedArea currentArea,
                                       final List<CapacityRelatedArea> otherAreas,
                                       boolean areaIsCompleted) {
        // The geometry is built with the given completed flag rather than the area's own one.
        Geometry currentGeometry = Geometries.getGeometry(currentArea, areaIsCompleted);
        return isGeometryClear(currentGeometry, otherAreas);
    }


    public boolean isGeometryClear(Geometry geometry,
                                   List<CapacityRelatedArea> otherAreas) {
        for (CapacityRelatedArea candidate : otherAreas) {
            // Cache entries that are not valid are skipped, so a candidate with unusable geometry
            // never decides the result.
            GeometryCache.Entry entry = geometryCache.get(candidate);
            if (entry.isValid() && !intersectsEntry(geometry, entry)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests q against the exclusion areas on map, leaving out currentArea when it is present.
     */
    public boolean isPointClear(Point<Double> q, com.sellenia.survey.model.map.Map map,
                                Optional<CapacityRelatedArea> currentArea) {
        return isPointClearOf(q, listExclusionAreasExcept(map, currentArea));
    }


    private boolean isJtsPointClear(org.locationtech.jts.geom.Point geometry,
                                    List<ExclusionArea> otherAreas) {
        for (ExclusionArea candidate : otherAreas) {
            GeometryCache.Entry entry = this.geometryCache.get(candidate);
            if (entry.isValid() && !isDisjointFromInner(geometry, entry)) {
                return true;
            }
        }

        return false;
    }

    private List<ExclusionArea> listExclusionAreasExcept(com.sellenia.survey.model.map.Map map,
                                                         Optional<CapacityRelatedArea> currentArea) {
        // Collected into a new list, so removing currentArea below does not touch the repository's
        // data.
        List<ExclusionArea> otherAreasOnSameMap =
                capacityRelatedAreaRepository.getAllExclusionAreas().stream()
                        .filter(ca -> ca.getMap().equals(map)).collect(Collectors.toList());

        // Remove same element
        if (currentArea.isPresent()) {
            // remove uses equals and drops only the first match; a current area that is not an
            // exclusion area on this map removes nothing.
            otherAreasOnSameMap.remove(currentArea.get());
        }

        return otherAreasOnSameMap;
    }

    private boolean isPointClearOf(Point<Double> point,
                                   List<ExclusionArea> otherAreas) {
        // Converts the survey point into a JTS point before the geometry test.
        return isJtsPointClear(Geometries.getPoint(point), otherAreas);
    }

    private boolean intersectsEntry(Geometry geometry, GeometryCache.Entry entry) {
        // Double dispatch: the entry's area type picks the check in AreaGeometryVisitor, which
        // calls back into isDisjointFromInner or isWithinOuterBoundary.
        return entry.getArea().visit(new AreaGeometryVisitor(this, geometry, entry));
    }

    /**
     * Package-visible so AreaGeometryVisitor can call it; true when the candidate shares no point
     * with the entry's inner geometry.
     */
    boolean isDisjointFromInner(Geometry candidate, GeometryCache.Entry entry) {
        return entry.getInner().disjoint(candidate);
    }

    boolean isWithinOuterBoundary(Geometry candidate, GeometryCache.Entry entry) {
        // A candidate that is disjoint from the "inner" boundary or encloses it is accepted;
        // otherwise it has to lie within the "outer" boundary.

        Geometry inner = entry.getInner();

        // In JTS, contains requires every point of the candidate to lie in the other geometry, and
        // a geometry contains an equal copy of itself, so a candidate equal to the inner geometry
        // also passes.
        if (inner.disjoint(candidate) || candidate.contains(inner)) {
            return true;
        } else {
            return entry.getOuter().contains(candidate);
        }
    }

    public Path2D.Double getInvalidBoundary2(CapacityRelatedArea forArea) {
        // A new finder is built on each call and given this service to run its checks.
        InvalidBoudaryFinder e = new InvalidBoudaryFinder(forArea, this);
        return e.getInvalidBoundary();
    }

    public List<CapacityRelatedArea> listOtherAreasOnSameMap(CapacityRelatedArea area) {
        // Lists the other areas on the area's own map.
        return listAreasOnMap(area.getMap(), area);
    }

    public List<CapacityRelatedArea> listAreasOnMap(com.sellenia.survey.model.map.Map map,
                                                    CapacityRelatedArea exceptArea) {
        // A CapacityRelatedAreaCollector visiting exceptArea builds the result, so the list
        // depends on exceptArea's type.
        return exceptArea.visit(new CapacityRelatedAreaCollector(this, map));
    }

    List<CapacityRelatedArea> filterOtherAreas(com.sellenia.survey.model.map.Map map,
                                               CapacityRelatedArea exceptArea,
                                               List<? extends CapacityRelatedArea> areas) {
        // Matching is by ID, not by object identity, so any area on the map that shares
        // exceptArea's ID is left out.
        ID exceptAreaId = exceptArea.getId();
        return areas.stream()
                .filter(ca -> ca.getMap().equals(map))
                .filter(ca -> !ca.getId().equals(exceptAreaId))
                .collect(Collectors.toList());
    }

    /**
     * Falls back to the first listed requirement, and then to null when there are none; callers
     * must handle null.
     */
    public Requirement getActiveOrFirstRequirement() {
        Requirement active = requirementsService.getActiveRequirement();
        if (active != null) {
            return active;
        } else if (!requirementsService.listRequirements().isEmpty()) {
            return requirementsService.listRequirements().get(0);
        } else {
            return null;
        }
    }


    public UserDefinedAreaItem createDefaultAreaItem() {
        // Both lookups return null when no profile has that key, and the item is then built with
        // null profiles; it starts at 50 devices.
        UsageProfile defaultUsage = findUsageProfileByKey("UsageProfile.BackgroundUsage");
        DeviceProfile defaultDeviceProfile = findDeviceProfileByKey("DeviceProfile.GenericLaptop");
        return new UserDefinedAreaItem(new ID(), 50,
                defaultDeviceProfile, defaultUsage);
    }

    /**
     * Builds a non-localized profile named App with a 1500 packet size, a 0.5 percentage, the
     * best-effort access category, single band and the UNKNOWN protocol set.
     */
    public ApplicationProfile createDefaultApplicationProfile() {
        double percentage = 0.5;
        int packetSize = 1500;
        IEEE80211eAccessCategory aCategory = IEEE80211eAccessCategory.IEEE_802_11_E_BE;
        boolean isDualBand = false;
        return new DefaultApplicationProfile(
                LocalizableName.nonLocalizedName("App"),
                packetSize, percentage, aCategory, isDualBand, ApplicationProtocol.UNKNOWN.toSet());
    }

    public UsageProfile createUsageProfile(String name, ApplicationProfile applicationProfile) {
        boolean uplinkHeavy = true;
        // Wraps the one application profile in a fixed-size list from Arrays.asList and marks the
        // usage profile uplink heavy.
        return new UsageProfile(name, Arrays.asList(applicationProfile), uplinkHeavy);
    }

    public DeviceProfile createDefaultDeviceProfile() {
        // The name is numbered one past the highest existing numbered device profile; the MIMO
        // definition uses two streams throughout.
        String name = nextDeviceProfileName(this.listDeviceProfiles());
        DeviceProfileTechnology latest = DeviceProfileTechnology.AC;
        ChannelBandwidth width = ChannelBandwidth.BW_80;
        return new DeviceProfile(name, latest,
                width, createMimoDefinition(2), true, 0.0, 0.0);
    }

    public MimoDefinition createMimoDefinition(int streams) {
        // All four MimoDefinition arguments get the same stream count.
        return new MimoDefinition(streams, streams, streams, streams);
    }


    public ApplicationProfile getLowSlaApplicationProfile() {
        return findApplicationProfileByKey("ApplicationProfile.LowSla");
    }

    public UsageProfile createPlaceholderUsageProfile() {
        // Placeholder profiles and requirements take the localized configure-profiles text as
        // their name.
        return createUsageProfile(Messages.getString("AreaOptionsView.ConfigureProfiles"),
                createDefaultApplicationProfile());
    }

    public Requirement createPlaceholderRequirement() {
        return new Requirement(Messages.getString("AreaOptionsView.ConfigureProfiles"));
    }

    public DeviceProfile createPlaceholderDeviceProfile() {
        // Technology, bandwidth and MIMO are null here, so code reading them from a placeholder
        // must check for null.
        return new DeviceProfile(Messages.getString("AreaOptionsView.ConfigureProfiles"),
                null, null, null, false, 0.0, 0.0);
    }

    public static String nextAreaName(List<UserDefinedArea> capacityRelatedAreas) {
        // Only user-defined area names are read; exclusion areas are numbered separately by
        // nextExclusionAreaName.
        List<String> existingNames = capacityRelatedAreas.stream()
                .map(ca -> ca.getName())
                .collect(Collectors.toList());
        return nextNumberedName(existingNames, AREA_NAME_PREFIX, AREA_NAME_PATTERN);
    }

    public static String nextExclusionAreaName(List<ExclusionArea> capacityRelatedAreas) {
        List<String> existingNames = capacityRelatedAreas.stream()
                .map(ca -> ca.getName())
                .collect(Collectors.toList());
        return nextNumberedName(existingNames, EXCLUSION_AREA_NAME_PREFIX, EXCLUSION_AREA_NAME_PATTERN);
    }

    public static String nextDeviceProfileName(List<DeviceProfile> profiles) {
        // Device profiles are numbered by display name.
        List<String> existingNames = profiles.stream()
                .map(prof -> prof.getDisplayName())
                .collect(Collectors.toList());

        return nextNumberedName(existingNames, PROFILE_NAME_PREFIX, PROFILE_NAME_PATTERN);
    }

    public static String nextUsageProfileName(List<UsageProfile> profiles) {
        // Usage profiles are numbered by display name as well.
        List<String> existingNames = profiles.stream()
                .map(prof -> prof.getDisplayName())
                .collect(Collectors.toList());

        return nextNumberedName(existingNames, "Profile", USAGE_PROFILE_NAME_PATTERN);

    }

    public static boolean isHeatmapEmpty(Heatmap heatmap) {
        // A null heatmap, an empty one, or one whose area iterator has no first element all count
        // as empty; the checks short-circuit in that order.
        return heatmap == null || heatmap.isEmpty() || !heatmap.areas().hasNext();
    }


    /**
     * Simple counting numbered naming. Used for areas, device profiles
     * and usage profiles
     */
    private static String nextNumberedName(List<String> existingNames,
                                           String prefix, Pattern existingNamePattern) {
        // Example with prefix P: names P-3, P-10 and Other give a maximum of 10 and return P-11,
        // while a list with no matching name returns P-1.
        int maxProfileNumber = 0;
        for (String name : existingNames) {
            Matcher matcher = existingNamePattern.matcher(name);
            if (matcher.matches()) {
                // A digit run too large for an int makes parseInt throw NumberFormatException.
                int usedNumber = Integer.parseInt(matcher.group(1));
                if (usedNumber > maxProfileNumber) {
                    maxProfileNumber = usedNumber;
                }
            }
        }
        maxProfileNumber++;
        return prefix + "-" + maxProfileNumber;
    }
}
