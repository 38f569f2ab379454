/*
 * Builds a domain ExclusionArea from its model by resolving the floor plan as a DefaultMap and
 * collecting the model's coordinates into an Area. A missing floor plan aborts with
 * InvalidProjectFormatException. A new exclusion area takes the model name and a true flag. An
 * existing one only has its polygon replaced, keeping its name. The result is registered with the
 * DomainReference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.geometry.Polygon;
import com.sellenia.ess.model.Coord;
import com.sellenia.ess.model.ExclusionArea;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;

import java.util.stream.Collectors;

public class ExclusionAreaModelToDomainConverter implements ModelToDomainConverter<ExclusionArea> {

    @Override
    public void modelToDomain(ExclusionArea model, DomainReference domainReference) throws InvalidProjectFormatException {
        Map map = domainReference.getDomainObject(new ID(model.getFloorPlanId()), DefaultMap.class);
        if (map == null) {
            throw new InvalidProjectFormatException("Exclusion area " + model.getId() + " refers to nonexistent floor plan: " + model.getFloorPlanId());
        }
        
        // Points are added in model order; an empty coordinate list gives an area with no points.
        Area area = new Area(map);
        for (Coord modelCoord : model.getArea()) {
            area.addPoint(ConverterUtils.coordModelToDomain(modelCoord));
        }
        
        com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea exclude = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea.class);
        if (exclude == null) {
            exclude = new com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea(new ID(model.getId()), area, model.getName(), true);
        }
        else {
            // Only the polygon of the existing area is replaced; its map and name are not updated
            // from the model.
            exclude.getArea().setPolygon(new Polygon(area.getPoints().stream().map(p -> p.getPoint()).collect(Collectors.toList())));
        }
        
        ConverterUtils.copyBaseFieldsModelToDomain(model, exclude);
        domainReference.putDomainObject(exclude.getId(), exclude.getStatus(), exclude, com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea.class);
    }
}
