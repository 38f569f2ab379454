/*
 * Applies an Area model to the domain, creating the UserDefinedArea with the model's ID or
 * updating the one already registered. Floor plan, requirement, device profiles, usage profiles
 * and notes are looked up in the DomainReference, so they must be converted before areas. Capacity
 * items are reconciled by identifier: matching items are updated, new ones are created, and
 * leftovers are removed. Each kept item is registered on its own before the area itself.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.geometry.Polygon;
import com.sellenia.ess.model.Area;
import com.sellenia.ess.model.CapacityItem;
import com.sellenia.ess.model.Coord;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.requirements.NullRequirement;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;

import java.util.function.Function;
import java.util.stream.Collectors;

public class AreaModelToDomainConverter implements ModelToDomainConverter<Area> {

    @Override
    public void modelToDomain(Area model, DomainReference domainReference) throws InvalidProjectFormatException {
        Map map = domainReference.getDomainObject(new ID(model.getFloorPlanId()), DefaultMap.class);
        if (map == null) {
            throw new InvalidProjectFormatException("Area " + model.getId() + " refers to nonexistent floor plan: " + model.getFloorPlanId());
        }
        // A requirement is optional (none gives NullRequirement). An ID that resolves to nothing
        // fails before the area is changed.
        Requirement requirement = NullRequirement.INSTANCE;
        if (model.getRequirementId() != null) {
            requirement = domainReference.getDomainObject(new ID(model.getRequirementId()), Requirement.class);
            if (requirement == null) {
                throw new InvalidProjectFormatException("Area " + model.getId() + " refers to nonexistent requirement: " + model.getRequirementId());
            }
        }
        // A fresh Area collects the model points. A new UserDefinedArea takes it as is, while an
        // existing one only copies its points into the polygon of its own Area.
        com.sellenia.survey.model.map.Area area = new com.sellenia.survey.model.map.Area(map);
        for (Coord coord : model.getArea()) {
            area.addPoint(ConverterUtils.coordModelToDomain(coord));
        }

        UserDefinedArea domain = domainReference.getDomainObject(new ID(model.getId()), UserDefinedArea.class);
        if (domain == null) {
            domain = new UserDefinedArea(new ID(model.getId()), area);
        } else {
            domain.getArea().setPolygon(new Polygon(area.getPoints().stream().map(p -> p.getPoint()).collect(Collectors.toList())));
        }
        domain.setName(model.getName());
        // Snapshot of the existing items keyed by ID. Matched entries are removed from it during
        // the loop, so whatever remains afterwards is stale. Collectors.toMap throws
        // IllegalStateException if two items share an ID.
        java.util.Map<ID, UserDefinedAreaItem> currentItems = domain.listUserDefinedAreaItems().stream().collect(Collectors.toMap(i -> i.getId(), Function.identity()));
        for (CapacityItem item : model.getCapacityItems()) {
            // Both profiles are resolved before the item is touched; a missing one throws
            // InvalidProjectFormatException.
            DeviceProfile deviceProfile = domainReference.getDomainObject(new ID(item.getDeviceProfileId()), DeviceProfile.class);
            if (deviceProfile == null) {
                throw new InvalidProjectFormatException("Area " + model.getId() + " refers to nonexistent device profile: " + item.getDeviceProfileId());
            }
            UsageProfile usageProfile = domainReference.getDomainObject(new ID(item.getUsageProfileId()), UsageProfile.class);
            if (usageProfile == null) {
                throw new InvalidProjectFormatException("Area " + model.getId() + " refers to nonexistent usage profile: " + item.getUsageProfileId());
            }
            // Example: with existing items A and B and model items B and C, B is updated in place,
            // C is created and added, and A stays in the map for removal below.
            UserDefinedAreaItem current = currentItems.remove(new ID(item.getIdentifier()));
            if (current != null) {
                current.setNumberOfDevices(item.getDeviceCount());
                current.setDeviceProfile(deviceProfile);
                current.setUsageProfile(usageProfile);
            } else {
                current = new UserDefinedAreaItem(new ID(item.getIdentifier()), item.getDeviceCount(), deviceProfile, usageProfile);
                domain.addUserDefinedAreaItem(current);
            }
            // Updated and newly created items alike are registered under UserDefinedAreaItem.
            domainReference.putDomainObject(current.getId(), current.getStatus(), current, UserDefinedAreaItem.class);
        }
        // Removal waits until the loop ends, so every model item first gets the chance to claim
        // its existing counterpart.
        for (UserDefinedAreaItem toRemove : currentItems.values()) {
            domain.removeUserDefinedAreaItem(toRemove);
        }
        domain.setRequirement(requirement);
        // A null model color keeps the area's current color instead of clearing it.
        if (model.getColor() != null ) {
            domain.setColor(model.getColor());
        }
        // Note membership is synchronized with the model's note IDs through ConverterUtils before
        // base fields are copied and the area is registered.
        ConverterUtils.ensureNotesAreSame(domainReference, model, domain.getUserDefinedAreaNote(), model.getNoteIds());
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, UserDefinedArea.class);
    }
}
