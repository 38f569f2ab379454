/*
 * Turns a domain SegmentPoint into a WallPoint model object. The shared base fields are copied
 * first, then the position is converted to a floor plan coordinate, and the finished object is
 * handed to the model reference under WallPoint.class.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.WallPoint;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

public class WallPointDomainToModelConverter implements DomainToModelConverter<SegmentPoint> {

    @Override
    public void domainToModel(ID id, EntityStatus status, SegmentPoint domain, ModelReference modelReference) throws InvalidProjectFormatException {
        WallPoint model = new WallPoint();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setLocation(ConverterUtils.floorPlanCoordDomainToModel(domain.getPosition()));
        // This runs only after every field is set, so the reference never receives a half-built
        // point.
        modelReference.putModelObject(model, WallPoint.class);
    }
}
