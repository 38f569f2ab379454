/*
 * Writes one exclusion area as a project-file object carrying its base fields, name, floor plan
 * UUID and outline, then registers it as an exclusion area.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Coord;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a completed exclusion area with its name and outline; an area still being drawn is not written.
 */
public class ExclusionAreaDomainToModelConverter implements DomainToModelConverter<ExclusionArea> {

    @Override
    public void domainToModel(ID id, EntityStatus status, ExclusionArea domain, ModelReference modelReference) throws InvalidProjectFormatException {
        // Returning here leaves no model entry, so an area still being drawn is absent from the
        // file.
        if (!domain.isCompleted()) {
            return;
        }
        com.sellenia.ess.model.ExclusionArea model = new com.sellenia.ess.model.ExclusionArea();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setName(domain.getName());
        // The floor plan is identified by the UUID of the map the area belongs to.
        model.setFloorPlanId(domain.getMap().getId().toUuid());
        // Each outline point becomes one Coord, in the area's own point order.
        List<Coord> modelArea = new ArrayList<>();
        for (AreaPoint point : domain.getArea().getPoints()) {
            modelArea.add(ConverterUtils.coordDomainToModel(point.getPoint()));
        }
        model.setArea(modelArea);
        modelReference.putModelObject(model, com.sellenia.ess.model.ExclusionArea.class);
    }
}
