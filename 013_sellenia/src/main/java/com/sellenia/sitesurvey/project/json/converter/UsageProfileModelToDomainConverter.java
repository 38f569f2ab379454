/*
 * Builds or updates a usage profile domain object from its model and registers it in the
 * DomainReference. The name, localizable when the model has a key, and the editable flag are set
 * first. The profile's linked application profiles are then brought in line with the model's ID
 * list by adding new ones and removing those the model no longer names. Every named application
 * profile must already have been converted.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.UsageProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public class UsageProfileModelToDomainConverter implements ModelToDomainConverter<UsageProfile> {

    @Override
    public void modelToDomain(UsageProfile model, DomainReference domainReference) throws InvalidProjectFormatException {
        // With a key the name becomes localizable; without one the plain model name is used as it
        // is.
        LocalizableName name = LocalizableName.nonLocalizedName(model.getName());
        if (model.getKey() != null) {
            name = new LocalizableName(model.getKey(), model.getName());
        }
        com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile domain = domainReference.getDomainObject(new ID(model.getId()),
                com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile.class);
        if (domain == null) {
            // A new profile starts with no applications, and the loop below links all of them.
            domain = new com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile(new ID(model.getId()), name, Collections.emptyList(), model.isEditable());
        } else {
            domain.setLocalizableName(name);
            domain.setEditable(model.isEditable());
        }

        // Delete non-existing applications and link new.
        Map<ID, ApplicationProfile> currProfiles = domain.listApplicationProfiles().stream().collect(Collectors.toMap(ap -> ap.getId(), Function.identity()));
        // currProfiles starts as the profile's current applications keyed by ID. Each model ID
        // found there is removed from the map and stays linked, and an ID not found is added.
        // Example: current {A, B} and model [B, C] keep B, add C, and leave A in the map to be
        // removed below. An ID listed twice that was not linked before reaches addApplication
        // twice.
        for (UUID apId : model.getApplicationProfileIds()) {
            ApplicationProfile ap = domainReference.getDomainObject(new ID(apId), ApplicationProfile.class);
            if (ap == null) {
                throw new InvalidProjectFormatException(
                        "Usage profile " + model.getId().toString() + " refers to nonexistent application profile: " + apId.toString());
            }
            if (currProfiles.remove(ap.getId()) == null) {
                domain.addApplication(ap);
            }
        }

        // Whatever is left was linked before but is no longer named by the model.
        for (ApplicationProfile toRemove : currProfiles.values()) {
            domain.removeApplication(toRemove);
        }

        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile.class);
    }
}
