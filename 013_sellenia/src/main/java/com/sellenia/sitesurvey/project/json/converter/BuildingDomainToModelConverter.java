/*
 * Builds the project-file building from a domain building's base fields, name and tags, then
 * registers it as a building.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Writes a building's name and tags; its floors are written by the building floor converter.
 */
public class BuildingDomainToModelConverter implements DomainToModelConverter<Building> {

    @Override
    public void domainToModel(ID id, EntityStatus status, Building domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.Building model = new com.sellenia.ess.model.Building();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setName(domain.getName());
        // Tags are gathered by the UUID of their key in a LinkedHashMap, so the domain's tag order
        // is kept. If two tags share a key, the later value replaces the earlier one but stays in
        // the first one's place.
        Map<UUID, String> tagKeyUUIDsToTagValues = new LinkedHashMap<>();
        for (EntityTag<Building> domainTag : domain.getTags()) {
            tagKeyUUIDsToTagValues.put(domainTag.getKey().getId().toUuid(), domainTag.getValue());
        }
        model.setTags(ConverterUtils.listTagsForModel(tagKeyUUIDsToTagValues));
        modelReference.putModelObject(model, com.sellenia.ess.model.Building.class);
    }
}
