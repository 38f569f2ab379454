/*
 * Turns a WallPoint model object back into a domain SegmentPoint. If the domain reference already
 * holds a point under the model's id, that point is reused, so no second object is made for the
 * id.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.WallPoint;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;

/**
 * Moves the wall point with the same id, or creates it. Floor plans must be converted first.
 */
public class WallPointModelToDomainConverter implements ModelToDomainConverter<WallPoint> {

    @Override
    public void modelToDomain(WallPoint model, DomainReference domainReference) throws InvalidProjectFormatException {
        // The position is converted before the lookup because both branches need it, and the
        // conversion reads the floor plans in the domain reference.
        Position position = ConverterUtils.floorPlanCoordModelToDomain(model.getLocation(), domainReference);
        SegmentPoint domain = domainReference.getDomainObject(new ID(model.getId()), SegmentPoint.class);
        if (domain == null) {
            domain = new SegmentPoint(new ID(model.getId()), position);
        } else {
            domain.setPosition(position);
        }
        // The base fields are copied after either branch, so a reused point also takes the model's
        // values.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        // The point is registered with its own id and its status as they stand after the copy.
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, SegmentPoint.class);
    }
}
