/*
 * Copies a tag key's base fields, key text, description and vendor into a new project-file tag key
 * and registers it with the model reference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

public class TagKeyDomainToModelConverter implements DomainToModelConverter<TagKey> {

    @Override
    public void domainToModel(ID id, EntityStatus status, TagKey domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.TagKey model = new com.sellenia.ess.model.TagKey();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setKey(domain.getKey());
        model.setDescription(domain.getDescription());
        // The domain vendor is an Optional, and an empty one is written as null.
        model.setVendor(domain.getVendor().orElse(null));
        modelReference.putModelObject(model, com.sellenia.ess.model.TagKey.class);
    }
}
