/*
 * Turns a domain Floor into a BuildingFloor model object and hands it to the ModelReference. Base
 * fields are copied first. The floor plan, building and floor type are then stored as UUID
 * references, and lengths are stored in metres. The floor number is the floor's position within
 * its building's floor iteration.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.BuildingFloor;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.Iterator;

public class BuildingFloorDomainToModelConverter implements DomainToModelConverter<Floor> {
    
    @Override
    public void domainToModel(ID parentID, EntityStatus parentStatus, Floor domainObj, ModelReference modelReference) throws InvalidProjectFormatException {
        BuildingFloor model = new BuildingFloor();
        ConverterUtils.copyBaseFieldsDomainToModel(domainObj, model);
        // A floor with a null map leaves the floor plan ID unset instead of storing an ID for it.
        if (!domainObj.getMap().isNull()) {
            model.setFloorPlanId(domainObj.getMap().getId().toUuid());
        }
        model.setBuildingId(domainObj.getBuilding().getId().toUuid());
        model.setFloorTypeId(domainObj.getFloorType().getId().toUuid());
        model.setFloorNumber(getFloorIndex(domainObj));
        model.setHeight(domainObj.getHeight().toMetres());
        model.setThickness(domainObj.getFloorThickness().toMetres());
        modelReference.putModelObject(model, BuildingFloor.class);
    }
    
    /**
     * Walks the building's floors in iteration order and returns the position of the first floor
     * whose ID matches; for example, the third floor yields 2.
     */
    private int getFloorIndex(Floor domainObj) throws InvalidProjectFormatException {
        int index = 0;
        Iterator<Floor> buildingFloors = domainObj.getBuilding().getFloors();
        while (buildingFloors.hasNext()) {
            Floor floor = buildingFloors.next();
            if (floor.getId().equals(domainObj.getId())) return index;
            index++;
        }
        
        // A deleted floor that is no longer in its building gets index 0.
        if (EntityStatus.DELETED.equals(domainObj.getStatus())) {
            return 0;
        }
        
        // A floor that is neither in its building nor deleted aborts the conversion with this
        // exception.
        throw new InvalidProjectFormatException("Floor " + domainObj.getId().toParseableString() + " is not assigned to a building");
    }
}
