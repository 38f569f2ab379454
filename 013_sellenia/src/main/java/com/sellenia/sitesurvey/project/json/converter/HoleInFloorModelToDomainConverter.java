/*
 * Converts a hole-in-floor model into a domain hole on its floor plan. It looks up the map the
 * hole belongs to and rejects the model if that map is absent. It builds an area from the model's
 * coordinates, then either creates a new hole or reshapes an existing one's outline. Finally it
 * copies the base fields and registers the result in the domain reference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.geometry.Polygon;
import com.sellenia.ess.model.Coord;
import com.sellenia.ess.model.HoleInFloor;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;

import java.util.stream.Collectors;

public class HoleInFloorModelToDomainConverter implements ModelToDomainConverter<HoleInFloor> {

    @Override
    public void modelToDomain(HoleInFloor model, DomainReference domainReference)
            throws InvalidProjectFormatException {

        Map map = domainReference.getDomainObject(new ID(model.getFloorPlanId()), DefaultMap.class);
        // The floor plan must already be in the domain reference, so maps have to be converted
        // before holes.
        if (map == null) {
            throw new InvalidProjectFormatException(
                    "Hole in floor " + model.getId().toString() + " refers to nonexistent floor plan: "
                            + model.getFloorPlanId());
        }

        Area area = new Area(map);
        for (Coord coord : model.getArea()) {
            area.addPoint(ConverterUtils.coordModelToDomain(coord));
        }

        com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor domain = domainReference.getDomainObject(
                new ID(model.getId()), com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor.class);
        // An existing hole keeps its own area object and only gets a new polygon from the fresh
        // points. The freshly built Area becomes the hole's area only when the hole is new.
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor(new ID(model.getId()), area, true);
        } else {
            domain.getArea().setPolygon(new Polygon(area.getPoints().stream()
                    .map(p -> p.getPoint()).collect(Collectors.toList())));
        }
        // Base fields are copied after creation or update, so they apply in both branches before
        // the hole is stored.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain,
                com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor.class);
    }

}
