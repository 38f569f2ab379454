/*
 * Converts one project-file tag key into a domain tag key and registers it, at most once per ID.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

/**
 * Creates a tag key from the model unless one with the same id already exists; keys do not change.
 */
public class TagKeyModelToDomainConverter implements ModelToDomainConverter<com.sellenia.ess.model.TagKey> {

    @Override
    public void modelToDomain(com.sellenia.ess.model.TagKey model, DomainReference domainReference) throws InvalidProjectFormatException {
        // An existing key ends the call before base fields are copied, so the stored key keeps all
        // of its own values.
        if (domainReference.getDomainObject(new ID(model.getId()), TagKey.class) != null) {
            return;
        }
        // A null description becomes empty, while the vendor is handed over as it is.
        TagKey domain = new TagKey(new ID(model.getId()), model.getKey(), model.getDescription() == null ? "" : model.getDescription(), model.getVendor());
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, TagKey.class);
    }
}
