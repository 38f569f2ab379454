/*
 * Builds capacity requirements from the completed user-defined areas in a repository.
 * forEachRequirement walks each such area and turns every item with a positive device count into a
 * requirement item that pairs a converted usage profile with a device class type. It then hands
 * each non-empty requirement, together with a context naming that area and its map, to a callback;
 * createRequirements collects them into a list. forEachRequirementAndBand instead maps each area's
 * stored requirement per technology and band through RequirementMapper.
 */
package com.sellenia.support;

import com.sellenia.math.util.TriConsumer;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.survey.model.adapter.WlanAdapterFactory;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.CapacityUsageProfile;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.capacity.DeviceClassTypeImpl;
import com.sellenia.visualization.capacity.context.AreaRequirementContextImp;
import com.sellenia.visualization.capacity.context.RequirementContext;
import com.sellenia.visualization.capacity.imp.CapacityRequirementImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class CapacityRequirementFactory {

    private final CapacityRelatedAreaRepository repository;

    public CapacityRequirementFactory(CapacityRelatedAreaRepository repository) {
        this.repository = repository;
    }

    public List<CapacityRequirement> createRequirements() {
        List<CapacityRequirement> result = new ArrayList<>();
        // The context is attached before the requirement is added, so every returned requirement
        // carries its own area context.
        forEachRequirement((req, c) -> {
            req.setContext(c);
            result.add(req);
        });
        return result;
    }

    public void forEachRequirement(BiConsumer<CapacityRequirement, RequirementContext> consumer) {
        // Both caches live for one call and span all areas, so a usage or device profile seen in
        // several areas is converted once and the same object is reused; the usage profile object
        // is created through the requirement of the first area that uses it.
        Map<UsageProfile, CapacityUsageProfile> usageProfileMap = new HashMap<>();
        Map<DeviceProfile, DeviceClassType> deviceProfileMap = new HashMap<>();
        // Only completed UserDefinedArea instances pass; other area types and incomplete areas are
        // skipped.
        this.repository.listAll().stream()
                .filter(UserDefinedArea.class::isInstance)
                .filter(CapacityRelatedArea::isCompleted)
                .map(UserDefinedArea.class::cast)
                .forEach(area -> {
                    CapacityRequirementImp requirement = new CapacityRequirementImp();
                    area.listUserDefinedAreaItems().forEach(item -> {
                        UsageProfile usageProfile = item.getUsageProfile();
                        int devices = item.getNumberOfDevices();
                        // Returning from the lambda skips just this item, so zero or negative
                        // counts add nothing; an area with only such items yields an empty
                        // requirement.
                        if (devices <= 0) {
                            return;
                        }
                        DeviceClassType deviceClassType = deviceProfileMap.computeIfAbsent(item.getDeviceProfile(), deviceProfile -> {
                            // The adapter info comes from the shared WlanAdapterFactory instance,
                            // built from the device profile.
                            WlanAdapterInfo adapter = createWlanAdapterInfo(deviceProfile);
                            return new DeviceClassTypeImpl(deviceProfile.getDisplayName(), adapter, deviceProfile.getBandSelectionBehaviour());
                        });
                        CapacityUsageProfile capacityUsageProfile = usageProfileMap.computeIfAbsent(usageProfile, up -> {
                            // Each application profile is converted by its own
                            // ApplicationProfileConverter.
                            return requirement.createCapacityUsageProfile(usageProfile.getDisplayName(), usageProfile.listApplicationProfiles().stream()
                                    .map(p -> convertApplicationProfile(p))
                                    .collect(Collectors.toList()));
                        });
                        requirement.createCapacityRequirementItem(capacityUsageProfile, deviceClassType, devices);
                    });
                    // Empty requirements are never passed to the consumer, so areas without usable
                    // items produce nothing.
                    if (!requirement.isEmpty()) {
                        AreaRequirementContextImp context = new AreaRequirementContextImp();
                        com.sellenia.survey.model.map.Map map = area.getArea().getMap();
                        UUID mapId = map.getId().toUuid();
                        // The context lists just this one area, with the area id, its map id and
                        // the value 1.0.
                        context.addArea(area.getId().toUuid(), mapId, 1.0);
                        consumer.accept(requirement, context);
                    }
                });
    }

    private WlanAdapterInfo createWlanAdapterInfo(DeviceProfile deviceProfile) {
        return WlanAdapterFactory.getInstance().createAdapter(deviceProfile);
    }

    public void forEachRequirementAndBand(TriConsumer<UUID, TechnologyAtBand, Requirements> consumer) {
        RequirementMapper mapper = new RequirementMapper();
        // Unlike the other walks, this one takes every area from getAllUserDefinedAreas without
        // the isCompleted filter, and the t -> true filter lets every mapping through.
        this.repository.getAllUserDefinedAreas().forEach(area -> {
            mapper.mapAll(area.getRequirement(), t -> true)
                    .forEach((band, requirements) -> consumer.accept(area.getId().toUuid(), band, requirements));
        });
    }

    private com.sellenia.visualization.capacity.ApplicationProfile convertApplicationProfile(ApplicationProfile p) {
        // A new converter is made for each profile, since a converter keeps a single result.
        ApplicationProfileConverter converter = new ApplicationProfileConverter();
        p.accept(converter);
        return converter.getResult();
    }

    public void forEachUserDefinedArea(Consumer<UserDefinedArea> consumer) {
        // Same filter as forEachRequirement, handing each area over without building a
        // requirement.
        this.repository.listAll().stream()
                .filter(UserDefinedArea.class::isInstance)
                .filter(CapacityRelatedArea::isCompleted)
                .map(UserDefinedArea.class::cast)
                .forEach(area -> consumer.accept(area));
    }

}
