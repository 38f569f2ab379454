/*
 * Creates Building domain objects from Building models, or renames existing ones, and registers
 * them with the DomainReference. Tags are not applied during this pass. Instead, each model's tags
 * are stored by building UUID as a map from tag key UUID to value. postConversionOperations then
 * resolves the tag keys and replaces each building's tags. The stored map is cleared afterwards,
 * so a repeat call does nothing until more models are converted.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Building;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BuildingModelToDomainConverter implements ModelToDomainConverter<Building> {
    
    /**
     * A later model with the same building ID overwrites the earlier tag entry.
     */
    private final Map<UUID, Map<UUID, String>> tagsByBuilding = new HashMap<>();
    
    @Override
    public void modelToDomain(Building model, DomainReference domainReference) throws InvalidProjectFormatException {
        com.sellenia.sitesurvey.model.building.Building building = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.building.Building.class);
        if (building == null) {
            building = new com.sellenia.sitesurvey.model.building.Building(new ID(model.getId()), model.getName());
        }
        else {
            building.setName(model.getName());
        }
       
        tagsByBuilding.put(model.getId(), ConverterUtils.mapTagKeyUUIDsToValues(model.getTags()));
        
        ConverterUtils.copyBaseFieldsModelToDomain(model, building);
        domainReference.putDomainObject(building.getId(), building.getStatus(), building, com.sellenia.sitesurvey.model.building.Building.class);
    }
    
    
    @Override
    public void postConversionOperations(DomainReference domainReference) throws InvalidProjectFormatException {
        tagsByBuilding.forEach((buildingId, tagByTagKey) -> {
            com.sellenia.sitesurvey.model.building.Building building = domainReference.getDomainObject(new ID(buildingId), com.sellenia.sitesurvey.model.building.Building.class);
            // Buildings that are no longer found are skipped.
            if (building != null) {
                // Clearing first means that tags absent from the model are removed, not kept.
                building.clearTags();
                tagByTagKey.forEach((tagKeyId, value) -> {
                    TagKey tagKey = domainReference.getDomainObject(new ID(tagKeyId), TagKey.class);
                    building.setTag(tagKey, value);
                });
            }
        });
        tagsByBuilding.clear();

    }
}
