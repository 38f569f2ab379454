/*
 * Applies an AttenuationArea model to the domain. It resolves the referenced attenuation area type
 * and floor plan and builds the polygon. It then either creates the area under the model's ID or
 * updates the registered one, and finally registers it. Types and floor plans must already be in
 * the DomainReference; otherwise InvalidProjectFormatException is thrown before any area is
 * created or changed.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.geometry.Polygon;
import com.sellenia.ess.model.AttenuationArea;
import com.sellenia.ess.model.Coord;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;

import java.util.stream.Collectors;

public class AttenuationAreaModelToDomainConverter implements ModelToDomainConverter<AttenuationArea> {

    @Override
    public void modelToDomain(AttenuationArea model, DomainReference domainReference) throws InvalidProjectFormatException {

        // The type is resolved first, so a model with both references missing reports the type.
        AttenuationAreaType type = domainReference.getDomainObject(new ID(model.getAttenuationAreaTypeId()), AttenuationAreaType.class);
        if (type == null) {
            throw new InvalidProjectFormatException("Attenuation area " + model.getId().toString() + " refers to nonexistent type: " + model.getAttenuationAreaTypeId());
        }

        Map map = domainReference.getDomainObject(new ID(model.getFloorPlanId()), DefaultMap.class);
        if (map == null) {
            throw new InvalidProjectFormatException("Attenuation area " + model.getId().toString() + " refers to nonexistent floor plan: " + model.getFloorPlanId());
        }
        // Temporary Area holding the converted points in model order.
        Area area = new Area(map);
        for (Coord coord : model.getArea()) {
            area.addPoint(ConverterUtils.coordModelToDomain(coord));
        }
        com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea domain = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea.class);
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea(new ID(model.getId()), area, type, true);
        } else {
            // An existing area keeps its own Area object; only its type and polygon are replaced,
            // with the polygon built from the temporary area's points.
            domain.setType(type);
            domain.getArea().setPolygon(new Polygon(area.getPoints().stream().map(p -> p.getPoint()).collect(Collectors.toList())));
        }
        // Base fields are copied in both the create and the update case.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea.class);
    }
}
