/*
 * Builds a project-file usage profile from its base fields, the localizable name's key and display
 * name, the editable flag and its application profile IDs, then registers it with the model
 * reference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Writes a usage profile with the IDs of its application profiles, in order.
 */
public class UsageProfileDomainToModelConverter implements DomainToModelConverter<UsageProfile> {

    @Override
    public void domainToModel(ID id, EntityStatus status, UsageProfile domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.UsageProfile model = new com.sellenia.ess.model.UsageProfile();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        // The key is written only when the name has one. The display name is always written.
        if (domain.getLocalizableName().getKey() != null) {
            model.setKey(domain.getLocalizableName().getKey());
        }
        model.setName(domain.getLocalizableName().getDisplayName());
        model.setEditable(domain.isEditable());
        // IDs follow the order of listApplicationProfiles, and each entry is only the profile's
        // UUID. A profile with no applications writes an empty list, not null.
        List<UUID> applicationProfileIds = new ArrayList<>();
        for (ApplicationProfile application : domain.listApplicationProfiles()) {
            applicationProfileIds.add(application.getId().toUuid());
        }
        model.setApplicationProfileIds(applicationProfileIds);
        modelReference.putModelObject(model, com.sellenia.ess.model.UsageProfile.class);
    }
}
