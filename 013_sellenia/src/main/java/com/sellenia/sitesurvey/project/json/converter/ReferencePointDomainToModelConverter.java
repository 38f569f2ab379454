/*
 * Fills a new reference point with the axis's base fields and name, walks the axis's map
 * positions, and registers the result with the model reference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.FloorPlanCoord;
import com.sellenia.ess.model.ReferencePoint;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes an alignment axis as a reference point with its position on each map.
 */
public class ReferencePointDomainToModelConverter implements DomainToModelConverter<AlignmentAxis> {

    @Override
    public void domainToModel(ID id, EntityStatus status, AlignmentAxis domain, ModelReference modelReference) throws InvalidProjectFormatException {
        ReferencePoint model = new ReferencePoint();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setName(domain.getName());
        List<FloorPlanCoord> locations = new ArrayList<>();
        // The iterator is drained once, and each Position becomes a FloorPlanCoord in iteration
        // order. An axis placed on no map writes an empty list.
        for (Iterator<com.sellenia.survey.model.map.Position> it = domain.allMapPositions(); it.hasNext(); ) {
            locations.add(ConverterUtils.floorPlanCoordDomainToModel(it.next()));
        }
        model.setLocations(locations);
        modelReference.putModelObject(model, ReferencePoint.class);
    }
}
