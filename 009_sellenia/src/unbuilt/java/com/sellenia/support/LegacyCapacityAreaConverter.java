/*
 * Turns the client areas that coverageAreaRepository yields for each map into capacity areas. Each
 * outer ring becomes a user-defined area with per-device item counts, and each hole inside a ring
 * becomes an exclusion area; once every map has been processed the coverage repository is cleared.
 * convertLegacyAreas drives the whole run. It first calls assignLegacyProfiles, which maps every
 * device configuration of the selected capacity requirement to a device profile and a deduplicated
 * usage profile, with convertApplicationProfiles deduplicating the applications inside each usage
 * profile. calculateTotalArea supplies the per-map total used to share the map's area among its
 * rings. All results are written straight into the injected repositories.
 */
package com.sellenia.support;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.DeviceConfiguration;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItemRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.util.Counter;
import com.sellenia.util.DoubleCounter;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class LegacyCapacityAreaConverter {

    private final CoverageAreaRepository coverageAreaRepository;
    private final MapRepository mapRepository;
    private final DeviceProfileRepository deviceProfileRepository;
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final UsageProfileRepository usageProfileRepository;
    private final UserDefinedAreaItemRepository userDefinedAreaItemRepository;
    private final RequirementRepository requirementRepository;
    private final ApplicationProfileRepository applicationProfileRepository;

    /**
     * Only stores the eight repositories; no work happens until convertLegacyAreas is called.
     */
    public LegacyCapacityAreaConverter(CapacityRelatedAreaRepository capacityRelatedAreaRepository, CoverageAreaRepository coverageAreaRepository, MapRepository mapRepository, DeviceProfileRepository deviceProfileRepository, UsageProfileRepository usageProfileRepository, UserDefinedAreaItemRepository userDefinedAreaItemRepository, RequirementRepository requirementRepository, ApplicationProfileRepository applicationProfileRepository) {
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        this.coverageAreaRepository = coverageAreaRepository;
        this.mapRepository = mapRepository;
        this.deviceProfileRepository = deviceProfileRepository;
        this.usageProfileRepository = usageProfileRepository;
        this.userDefinedAreaItemRepository = userDefinedAreaItemRepository;
        this.requirementRepository = requirementRepository;
        this.applicationProfileRepository = applicationProfileRepository;
    }

    public void convertLegacyAreas(CapacityRequirementService capacityRequirementService) {

        // With no coverage areas the method returns at once, adding nothing and leaving the
        // repository uncleared.
        List<?> coverageAreas = coverageAreaRepository.listAll();
        if (coverageAreas == null || coverageAreas.isEmpty())
            return;

        Optional<LegacyOptionalHolder> maybe = LegacyOptionalHolder.empty();

            MapAreaCalculator mapAreaCalculator = capacityRequirementService.getMapAreaCalculator();
            // The cast throws ClassCastException if the current selection is not a
            // CapacityRequirement.
            CapacityRequirement selectedObject = (CapacityRequirement) capacityRequirementService.getRequirementSelection().getSelectedObject();

            List<DeviceConfiguration> deviceConfigurations = selectedObject.listDeviceConfigurations();

            // The multiplier stays 1 unless the selected requirement's peak hour is active; it is
            // passed only to UsageProfile.convertFromLegacy.
            double aDouble = 1;
            if (selectedObject.getPeakHour().isActive())
                aDouble = selectedObject.getPeakHour().getMultiplier();

            // Written with its full name because the imported Map is the survey map model type.
            // These maps are keyed by the same DeviceConfiguration objects that are later read
            // from deviceConfigurations, so the lookups further down find their entries.
            java.util.Map<DeviceConfiguration, DeviceProfile> deviceProfileMap = new HashMap<>();
            java.util.Map<DeviceConfiguration, UsageProfile> usageProfileMap = new HashMap<>();

            assignLegacyProfiles(deviceConfigurations, aDouble, deviceProfileMap, usageProfileMap);

            // A single counter serves all maps and both the ExclusionArea and LegacyArea name
            // prefixes, so the two kinds of names draw from one sequence instead of each starting
            // again.
            Counter areaCounter = new Counter();
            mapRepository.listAll().forEach((Map currentMap) -> {
                List<Area> clientAreas = coverageAreaRepository.getClientAreaPolygonsForMap(currentMap, false);
                // Computed once per map, before the rings are visited, because every ring on that
                // map divides by the same total.
                double areasTotalArea = calculateTotalArea(clientAreas);
                double mapArea = mapAreaCalculator.getArea(currentMap);
                clientAreas.forEach(clientArea -> {
                    MultiPolygon2D multiPolygon2D = MultiPolygon2D.createFromAwtArea(clientArea);
                    // Each top-level ring is handled on its own, and its children in the polygon
                    // hierarchy are treated as holes.
                    multiPolygon2D.getTopLevelRings().forEach((LinearRing2D topLevelRing) -> {
                        double areaOfTopLevelRing = topLevelRing.getArea();
                        DoubleCounter holeCounter = new DoubleCounter();
                        List<LinearRing2D> children = multiPolygon2D.getChildren(topLevelRing);
                        if (children != null && !children.isEmpty()) {
                            // Each hole becomes an exclusion area and is subtracted from the ring's area
                            children.forEach(child -> {
                                // The surrounding Area type is written in full because
                                // java.awt.geom.Area already holds the short name in this file.
                                MultiPolygon2D childAsPolygon = MultiPolygon2D.create(child);
                                double areaOfChild = childAsPolygon.getArea();
                                holeCounter.update(areaOfChild);
                                com.sellenia.survey.model.map.Area exclusionArea = new com.sellenia.survey.model.map.Area(currentMap);
                                // The points of every ring of the hole's enclosing polygon are
                                // appended in turn to one exclusion Area.
                                List<LinearRing2D> patchRings = childAsPolygon.getEnclosingPolygon().getRings();
                                patchRings.forEach(patchRing -> {
                                    List<Point2D> pointList = patchRing.getPoints();
                                    pointList.forEach(point -> exclusionArea.addPoint(point.getX(), point.getY()));
                                });
                                capacityRelatedAreaRepository.add(new ExclusionArea(exclusionArea,
                                        "ExclusionArea-" + areaCounter.update(1),
                                        true));
                            });
                            // Hole areas are subtracted from the ring. For example, a ring of 50
                            // with holes of 5 and 5 keeps 40.
                            areaOfTopLevelRing = areaOfTopLevelRing - holeCounter.getValue();
                        }

                        // A non-finite ring area skips the user-defined area, but any exclusion
                        // areas already added for its holes stay in the repository.
                        if (Double.isFinite(areaOfTopLevelRing)) {
                            // The ring's share of the map area. For example, a map area of 200, a
                            // ring area of 30 and a total of 60 give 200 * 30 / 60 = 100.
                            double areaOfUserDefinedAreaOnMap = mapArea * areaOfTopLevelRing / areasTotalArea;
                            ArrayList<UserDefinedAreaItem> userDefinedAreaItems = new ArrayList<>();
                            deviceConfigurations.forEach(deviceConfiguration -> {
                                // That share is scaled by each configuration's amount. Continuing
                                // the example, 100 * 0.25 gives 25 items. Math.round rounds halves
                                // up, so 2.5 becomes 3, before the cast to int.
                                double amount = areaOfUserDefinedAreaOnMap * deviceConfiguration.getAmount();
                                DeviceProfile deviceProfile = deviceProfileMap.get(deviceConfiguration);
                                UsageProfile usageProfile = usageProfileMap.get(deviceConfiguration);
                                UserDefinedAreaItem newItem = new UserDefinedAreaItem(new ID(), (int) Math.round(amount), deviceProfile, usageProfile);
                                userDefinedAreaItems.add(newItem);
                            });
                            // The items are stored before the area that references them is built.
                            userDefinedAreaItemRepository.addAll(userDefinedAreaItems);
                            com.sellenia.survey.model.map.Area userdefinedArea = new com.sellenia.survey.model.map.Area(currentMap);
                            List<Point2D> linearRingCorners = topLevelRing.getPoints();
                            linearRingCorners.forEach(point -> userdefinedArea.addPoint(point.getX(), point.getY()));

                            String userDefinedId = "LegacyArea-" + areaCounter.update(1);
                            // The requirement attached here comes from requirementRepository, not
                            // from the selection read through capacityRequirementService.
                            UserDefinedArea userDefinedArea = new UserDefinedArea(userdefinedArea, userDefinedId, userDefinedAreaItems, requirementRepository.getSelectedRequirement(), true);
                            capacityRelatedAreaRepository.add(userDefinedArea);
                        }
                    });
                });
            });

            // Runs only after every map has been read, because each map's client areas are fetched
            // from this repository inside the loop.
            coverageAreaRepository.clear();
        }

    /**
     * Fills both output maps, one entry per configuration. A configuration that appears twice in
     * the list ends up with the profiles from its later pass.
     */
    private void assignLegacyProfiles(List<DeviceConfiguration> deviceConfigurations, double aDouble, java.util.Map<DeviceConfiguration, DeviceProfile> deviceProfileMap, java.util.Map<DeviceConfiguration, UsageProfile> usageProfileMap) {
        deviceConfigurations.forEach(deviceConfiguration -> {
            DeviceProfile deviceProfile = deviceProfileRepository.getForLegacy(deviceConfiguration.getDeviceClass());
            // The usage profile is built from the device class and the peak multiplier, and its
            // applications are swapped for repository instances before it is matched.
            UsageProfile usageProfile = UsageProfile.convertFromLegacy(deviceConfiguration.getDeviceClass(), aDouble);
            usageProfile.setApplications(convertApplicationProfiles(usageProfile.listApplicationProfiles()));
            // An equivalent stored profile is reused instead of the new one, so configurations
            // that convert to the same usage share one stored profile; only profiles with no match
            // are added.
            Optional<UsageProfile> match = usageProfileRepository.getMatchingProfile(usageProfile);
            if (!match.isPresent()) {
                usageProfileRepository.add(usageProfile);
            } else {
                usageProfile = match.get();
            }
            deviceProfileMap.put(deviceConfiguration, deviceProfile);
            usageProfileMap.put(deviceConfiguration, usageProfile);
        });
    }

    /**
     * Returns one profile per input, in input order. Each entry is either the repository's
     * matching profile or the input itself, which is added to the repository first, so duplicates
     * within a single list also collapse once the first copy is stored.
     */
    private List<ApplicationProfile> convertApplicationProfiles(List<ApplicationProfile> apps) {
        List<ApplicationProfile> appProfiles = new ArrayList<>();
        for (ApplicationProfile app : apps) {
            Optional<ApplicationProfile> match = applicationProfileRepository.getMatchingProfile(app);
            if (match.isPresent()) {
                appProfiles.add(match.get());
            } else {
                applicationProfileRepository.add(app);
                appProfiles.add(app);
            }
        }
        return appProfiles;
    }

    /**
     * Sums the area of every client area on a map and skips NaN and infinite values, so one bad
     * shape does not make the map's total non-finite.
     */
    private double calculateTotalArea(List<Area> areasToStartArea) {
        DoubleCounter counter = new DoubleCounter();
        areasToStartArea.forEach(clientArea -> {
            MultiPolygon2D multiPolygon2D = MultiPolygon2D.createFromAwtArea(clientArea);
            double area = multiPolygon2D.getArea();
            if (Double.isFinite(area))
                counter.update(area);
        });
        return counter.getValue();
    }
}
