/*
 * Turns a hole in floor into a project-file object holding its base fields, the UUID of its map as
 * floor plan, and its outline, then registers it as a hole in floor.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Coord;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a completed hole in floor with its outline; a hole still being drawn is not written.
 */
public class HoleInFloorDomainToModelConverter implements DomainToModelConverter<HoleInFloor> {

    @Override
    public void domainToModel(ID id, EntityStatus status, HoleInFloor domain, ModelReference modelReference) throws InvalidProjectFormatException {
        // Returning here means nothing is registered for the hole, so it is absent from the
        // written project.
        if (!domain.isCompleted()) {
            return;
        }
        com.sellenia.ess.model.HoleInFloor model = new com.sellenia.ess.model.HoleInFloor();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setFloorPlanId(domain.getMap().getId().toUuid());
        // Outline points are converted one by one in area order, so a four-point hole writes four
        // Coords.
        List<Coord> modelArea = new ArrayList<>();
        for (AreaPoint point : domain.getArea().getPoints()) {
            modelArea.add(ConverterUtils.coordDomainToModel(point.getPoint()));
        }
        model.setArea(modelArea);
        modelReference.putModelObject(model, com.sellenia.ess.model.HoleInFloor.class);
    }
}
