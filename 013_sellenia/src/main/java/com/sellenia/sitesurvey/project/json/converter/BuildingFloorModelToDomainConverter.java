/*
 * Builds or updates domain Floor objects from BuildingFloor models, resolving the building, floor
 * plan and floor type through the DomainReference and throwing InvalidProjectFormatException when
 * one is missing. Each converted floor is recorded under its building, together with the floor
 * number from the model. postConversionOperations then sorts each building's recorded floors and
 * rewrites the building's floor list to that order, so it must run only after modelToDomain has
 * seen every floor. Both maps are instance state and are not cleared after use.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.BuildingFloor;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.wifi.physics.Length;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildingFloorModelToDomainConverter implements ModelToDomainConverter<BuildingFloor> {
    
    /**
     * Uses the default locale's collation and only breaks ties between floors that share a floor
     * number.
     */
    private static final Collator COLLATOR = Collator.getInstance();
    
    /**
     * Keyed by building ID; each list holds that building's floors in conversion order until
     * postConversionOperations sorts it.
     */
    private final Map<ID, List<Floor>> convertedFloorsByNumberAndBuilding = new HashMap<>();
    /**
     * Floor number from the model, keyed by floor ID, read by the sort comparator.
     */
    private final Map<ID, Integer> floorNumberById = new HashMap<>();
    
    @Override
    public void modelToDomain(BuildingFloor model, DomainReference domainReference) throws InvalidProjectFormatException {
        Building building = domainReference.getDomainObject(new ID(model.getBuildingId()), Building.class);
        if (building == null) {
            throw new InvalidProjectFormatException("Building floor " + model.getId().toString() + " refers to nonexistent building " + model.getBuildingId().toString());
        }
        
        // Floors without a floor plan ID get NullMap.INSTANCE, which replaces any map an existing
        // floor had.
        com.sellenia.survey.model.map.Map map = NullMap.INSTANCE;
        if (model.getFloorPlanId() != null) {
            DefaultMap defaultMap = domainReference.getDomainObject(new ID(model.getFloorPlanId()), DefaultMap.class);
            if (defaultMap == null) {
                throw new InvalidProjectFormatException("Building floor " + model.getId().toString() + " refers to nonexistent floor plan " + model.getFloorPlanId().toString());
            }
            map = defaultMap;
        }
        
        FloorType floorType = domainReference.getDomainObject(new ID(model.getFloorTypeId()), FloorType.class);
        if (floorType == null) {
            throw new InvalidProjectFormatException("Building floor " + model.getId().toString() + " refers to nonexistent floor type " + model.getFloorTypeId().toString());
        }
        
        // An already registered floor is updated in place; otherwise a new Floor is created for
        // the building.
        Floor floor = domainReference.getDomainObject(new ID(model.getId()), Floor.class);
        if (floor == null) {
            floor = new Floor(new ID(model.getId()), building);
        }
        floor.setMap(map);
        floor.setFloorType(floorType);
        floor.setHeight(Length.metres(model.getHeight()));
        // A null thickness leaves the floor's current thickness unchanged.
        if (model.getThickness() != null) {
            floor.setFloorThickness(Length.metres(model.getThickness()));
        }
        
        this.floorNumberById.put(floor.getId(), model.getFloorNumber());
        this.convertedFloorsByNumberAndBuilding.computeIfAbsent(building.getId(), i -> new ArrayList<>()).add(floor);
        
        ConverterUtils.copyBaseFieldsModelToDomain(model, floor);
        // Registers the floor under its ID with the status set by the base-field copy.
        domainReference.putDomainObject(floor.getId(), floor.getStatus(), floor, Floor.class);
    }
    
    
    @Override
    public void postConversionOperations(DomainReference domainReference) {
        this.convertedFloorsByNumberAndBuilding.forEach((buildingId, convertedFloors) -> {
            // A floor with no recorded number counts as -1 and sorts first; equal numbers fall
            // back to map name, so numbers 1, 0, 0 sort as the two 0 floors by name, then floor 1.
            Collections.sort(convertedFloors, (a, b) -> {
                Integer aIdx = this.floorNumberById.get(a.getId());
                Integer bIdx = this.floorNumberById.get(b.getId());
                int aiIdx = aIdx == null ? -1 : aIdx;
                int biIdx = bIdx == null ? -1 : bIdx;
                if (aiIdx == biIdx) {
                    return COLLATOR.compare(a.getMap().getName(), b.getMap().getName());
                }
                return aiIdx - biIdx;
            });
            
            // The building was required to exist when its floors were converted.
            Building building = domainReference.getDomainObject(buildingId, Building.class);
            // The status is captured before the floor edits below and restored after them, so the
            // edits leave the building's status as it was.
            EntityStatus originalStatus = building.getStatus();
            // Make the building's floors follow the sorted order of the converted floors.
            for (int i = 0; i < convertedFloors.size(); i++) {
                Floor convertedFloor = convertedFloors.get(i);
                // Positions beyond the building's current floor count have no original floor and
                // are appended.
                Floor originalFloor = building.getNumberOfFloors() > i ? building.getFloor(i) : null;
                if (originalFloor == null) {
                    building.addFloor(convertedFloor);
                }
                else if (!originalFloor.getId().equals(convertedFloor.getId()) || !originalFloor.isSimilar(convertedFloor)) {
                    building.removeFloor(originalFloor);
                    building.addFloor(i, convertedFloor);
                }
            }
            
            // Drops surplus trailing floors; a building with 4 floors and 3 converted floors loses
            // its last floor.
            while (building.getNumberOfFloors() > convertedFloors.size()) {
                building.removeFloor(building.getFloor(building.getNumberOfFloors() - 1));
            }
            
            building.setStatus(originalStatus);
        });
    }
}
