/*
 * Looks up an alignment axis by the model's ID and either renames the one it finds or creates a
 * new one, then sets one position per stored location and registers the axis.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.FloorPlanCoord;
import com.sellenia.ess.model.ReferencePoint;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

/**
 * Updates or creates the alignment axis of a reference point. Floor plans must be converted first.
 */
public class ReferencePointModelToDomainConverter implements ModelToDomainConverter<ReferencePoint> {

    @Override
    public void modelToDomain(ReferencePoint model, DomainReference domainReference) throws InvalidProjectFormatException {
        AlignmentAxis domain = domainReference.getDomainObject(new ID(model.getId()), AlignmentAxis.class);
        if (domain == null) {
            domain = new AlignmentAxis(new ID(model.getId()), model.getName());
        } else {
            domain.setName(model.getName());
        }
        // A null location list sets no position, so an existing axis keeps the positions it had.
        // Each location is resolved against the reference before it is set.
        if (model.getLocations() != null) {
            for (FloorPlanCoord location : model.getLocations()) {
                domain.setPosition(ConverterUtils.floorPlanCoordModelToDomain(location, domainReference));
            }
        }
        // Base fields are copied before registration, so the ID and status passed to the reference
        // come from the updated axis.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, AlignmentAxis.class);
    }
}
