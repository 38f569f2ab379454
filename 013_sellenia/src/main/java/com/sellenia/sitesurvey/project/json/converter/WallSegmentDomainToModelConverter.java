/*
 * Converts a wall segment domain object into its JSON model, writing its two end points and its
 * wall type as UUID references, and stores the model in the ModelReference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.WallSegment;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

public class WallSegmentDomainToModelConverter implements DomainToModelConverter<AbstractSegment> {

    @Override
    public void domainToModel(ID id, EntityStatus status, AbstractSegment domain, ModelReference modelReference)
            throws InvalidProjectFormatException {
        WallSegment model = new WallSegment();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);

        // The end points are referenced only by their IDs; no point data is written into the
        // segment model.
        model.setPoint1Id(domain.getP1().getId().toUuid());
        model.setPoint2Id(domain.getP2().getId().toUuid());
        // The converter accepts any AbstractSegment, but the wall type is read through a cast, so
        // the object must be a walls.WallSegment.
        model.setWallTypeId(((com.sellenia.sitesurvey.model.walls.WallSegment) domain).getWallType().getId().toUuid());

        modelReference.putModelObject(model, WallSegment.class);
    }
}
