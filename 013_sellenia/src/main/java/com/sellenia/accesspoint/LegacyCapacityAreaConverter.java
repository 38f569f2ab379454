/*
 * Turns legacy coverage areas into capacity-related areas and then empties the coverage
 * repository. Each selected device configuration is first mapped to a device profile and a usage
 * profile. Usage and application profiles are reused from their repositories when a matching one
 * exists. Each top-level ring of each map's client area becomes a user-defined area. Its device
 * counts are scaled by the map's share and by the ring's part of that map's area. Each hole in a
 * ring becomes its own exclusion area.
 */
package com.sellenia.accesspoint;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.MultiPolygon2D;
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

	public LegacyCapacityAreaConverter(CapacityRelatedAreaRepository capacityRelatedAreaRepository, CoverageAreaRepository coverageAreaRepository,
									   MapRepository mapRepository, DeviceProfileRepository deviceProfileRepository, UsageProfileRepository usageProfileRepository,
									   UserDefinedAreaItemRepository userDefinedAreaItemRepository, RequirementRepository requirementRepository, ApplicationProfileRepository applicationProfileRepository) {
		this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
		this.coverageAreaRepository = coverageAreaRepository;
		this.mapRepository = mapRepository;
		this.deviceProfileRepository = deviceProfileRepository;
		this.usageProfileRepository = usageProfileRepository;
		this.userDefinedAreaItemRepository = userDefinedAreaItemRepository;
		this.requirementRepository = requirementRepository;
		this.applicationProfileRepository = applicationProfileRepository;
	}

	/**
	 * Converts the legacy coverage areas into user defined areas and exclusion areas, using the device
	 * configurations of the selected capacity requirement, and then clears the coverage areas.
	 */
	public void convertLegacyAreas(CapacityRequirementManager capacityRequirementManager) {
		// Returns at once when there is nothing to convert, so the repositories are left
		// untouched.
		List<?> coverageAreas = coverageAreaRepository.listAll();
		if(coverageAreas == null || coverageAreas.isEmpty()) {
			return;
		}

		Optional<EmptyOptionalHolder> appendTo = EmptyOptionalHolder.getEmptyOptional();
		RequirementShareProvider requirementShare = capacityRequirementManager.getShareProvider();
		CapacityRequirement requirement = capacityRequirementManager.getRequirementSelection().getSelectedObject();
		List<DeviceConfiguration> deviceConfigurations = requirement.listDeviceConfigurations();
		// The peak-hour multiplier is used only when peak hour is active; otherwise usage profiles
		// are built with 1.
		double peakHourMultiplier = requirement.getPeakHour().isActive() ? requirement.getPeakHour().getMultiplier() : 1d;
		java.util.Map<DeviceConfiguration, DeviceProfile> deviceProfileMap = new HashMap<>();
		java.util.Map<DeviceConfiguration, UsageProfile> usageProfileMap = new HashMap<>();
		// Both lookup maps are filled before any map is processed, so every ring below reuses the
		// same profile instances.
		mapDeviceProfiles(deviceConfigurations, peakHourMultiplier, deviceProfileMap, usageProfileMap);

		// One counter is shared by exclusion and legacy areas, so both name series draw from a
		// single sequence.
		Counter areaCounter = new Counter();
		mapRepository.listAll().forEach(map -> {
			List<java.awt.geom.Area> mapAreas = coverageAreaRepository.getClientAreaPolygonsForMap(map, false);
			// The denominator for each ring's share of this map's area; it sums only finite
			// polygon areas.
			double mapAreaTotalArea = totalArea(mapAreas);
			double mapShare = requirementShare.getShareForMap(map);
			mapAreas.forEach(mapArea -> {
				MultiPolygon2D areaPolygon = MultiPolygon2D.createFromAwtArea(mapArea);
				areaPolygon.getTopLevelRings().forEach(ring -> {
					double outerRingArea = ring.getArea();
					DoubleCounter excludedArea = new DoubleCounter();
					List<LinearRing2D> children = areaPolygon.getChildren(ring);
					// Each hole becomes an exclusion area, and its area is subtracted from the
					// outer ring's area.
					if(children != null && !children.isEmpty()) {
						children.forEach(child -> {
							MultiPolygon2D childExclusion = MultiPolygon2D.create(child);
							excludedArea.update(childExclusion.getArea());
							com.sellenia.survey.model.map.Area exclusionArea = new com.sellenia.survey.model.map.Area(map);
							childExclusion.getEnclosingPolygon().getRings().forEach(polygon -> {
								polygon.getPoints().forEach(point -> exclusionArea.addPoint(point.getX(), point.getY()));
							});
							capacityRelatedAreaRepository.add(new ExclusionArea(exclusionArea, "ExclusionArea-" + areaCounter.update(1), true));
						});
						outerRingArea -= excludedArea.getValue();
					}

					// Exclusion areas for this ring's holes are already added by this point, even
					// when the ring itself is then skipped.
					if(!Double.isFinite(outerRingArea)) {
						// Skip rings whose area is not finite
						return;
					}

					// For example, mapShare 0.5, ring area 200 minus 50 of holes, and map total
					// 300 give 0.5 × 150 / 300 = 0.25.
					double ringShare = mapShare * outerRingArea / mapAreaTotalArea;
					List<UserDefinedAreaItem> itemsList = new ArrayList<>();
					deviceConfigurations.forEach(dc -> {
						// Continuing the example, a configuration amount of 10 gives 2.5, which
						// Math.round turns into 3 devices.
						double d = ringShare * dc.getAmount();
						long n = Math.round(d);
						DeviceProfile dp = deviceProfileMap.get(dc);
						UsageProfile up = usageProfileMap.get(dc);
						itemsList.add(new UserDefinedAreaItem(new ID(), (int)n, dp, up));

					});

					// The items are stored before the area that references them is added.
					userDefinedAreaItemRepository.addAll(itemsList);
					com.sellenia.survey.model.map.Area area = new com.sellenia.survey.model.map.Area(map);
					// Only the outer ring's points form the area; holes are represented by the
					// exclusion areas added above.
					ring.getPoints().forEach(point -> area.addPoint(point.getX(), point.getY()));
					String areaName = "LegacyArea-" + areaCounter.update(1);
					capacityRelatedAreaRepository.add(new UserDefinedArea(area, areaName, itemsList, requirementRepository.getSelectedRequirement(), true));
				});
			});
		});

		// Cleared only after every map has been processed.
		coverageAreaRepository.clear();
	}

	private void mapDeviceProfiles(List<DeviceConfiguration> deviceConfigurations, double peakHourMultiplier, java.util.Map<DeviceConfiguration, DeviceProfile> deviceProfileMap, java.util.Map<DeviceConfiguration, UsageProfile> usageProfileMap) {
		deviceConfigurations.forEach(dc -> {
			// look up the device profile for the legacy device class
			DeviceProfile dp = deviceProfileRepository.getForLegacy(dc.getDeviceClass());
			// create usage profile from the legacy device class and reuse a matching one if the repository already has it
			UsageProfile up = UsageProfile.convertFromLegacy(dc.getDeviceClass(), peakHourMultiplier);

			// Application profiles are resolved to repository instances before the usage profile
			// is matched, so the match compares against resolved profiles.
			List<ApplicationProfile> appProfiles = resolveApplicationProfiles(up.listApplicationProfiles());
			up.setApplications(appProfiles);
			Optional<UsageProfile> matchingProfile = usageProfileRepository.getMatchingProfile(up);

			// A new usage profile is added to the repository; otherwise the existing match
			// replaces it in the maps.
			if (!matchingProfile.isPresent()) {
				usageProfileRepository.add(up);
			} else {
				up = matchingProfile.get();
			}

			deviceProfileMap.put(dc, dp);
			usageProfileMap.put(dc, up);
		});
	}

	private List<ApplicationProfile> resolveApplicationProfiles(List<ApplicationProfile> profiles) {
		List<ApplicationProfile> resolvedProfiles = new ArrayList<>();
		for (int i = 0; i < profiles.size(); i++) {
			ApplicationProfile applicationProfile = profiles.get(i);
			// Each profile is replaced by a matching repository profile, or added to the
			// repository and kept as is; the list order is preserved.
			Optional<ApplicationProfile> matchingProfile = applicationProfileRepository.getMatchingProfile(applicationProfile);
			if (matchingProfile.isPresent()) {
				resolvedProfiles.add(matchingProfile.get());
			} else {
				applicationProfileRepository.add(applicationProfile);
				resolvedProfiles.add(applicationProfile);
			}
		}
		return resolvedProfiles;
	}

	private double totalArea(List<Area> areas) {
		DoubleCounter result = new DoubleCounter();
		areas.forEach(area -> {
			MultiPolygon2D poly = MultiPolygon2D.createFromAwtArea(area);
			double polygonArea = poly.getArea();
			// Non-finite areas are left out of the sum, the same rule the ring loop applies to its
			// own areas.
			if (Double.isFinite(polygonArea)) {
				result.update(polygonArea);
			}
		});
		return result.getValue();
	}
}
