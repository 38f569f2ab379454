/*
 * Rebuilds a DefaultApplicationProfile from its JSON model form and registers it in the
 * DomainReference. It reuses the enum maps of ApplicationProfileDomainToModelConverter in the
 * reverse direction. If a profile with the same ID is already registered, the call returns without
 * changing it.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.HashSet;
import java.util.Set;

public class ApplicationProfileModelToDomainConverter implements ModelToDomainConverter<ApplicationProfile> {

    @Override
    public void modelToDomain(ApplicationProfile model, DomainReference domainReference) throws InvalidProjectFormatException {
        // Lookup is by the DefaultApplicationProfile class. Once a profile with this ID is found
        // there, converting the same model again does nothing.
        DefaultApplicationProfile existing = domainReference.getDomainObject(new ID(model.getId()), DefaultApplicationProfile.class);
        if (existing != null) {
            return;
        }

        // The name starts non-localized and becomes a keyed LocalizableName only when the model
        // carries a key.
        LocalizableName name = LocalizableName.nonLocalizedName(model.getName());
        if (model.getKey() != null) {
            name = new LocalizableName(model.getKey(), model.getName());
        }
        // A null or unmapped model category looks up to null and fails the whole conversion.
        IEEE80211eAccessCategory accessCategory = ApplicationProfileDomainToModelConverter.accessCategodyModelToDomainMap.get(model.getAccessCategory());
        if (accessCategory == null) {
            throw new InvalidProjectFormatException("Application profile " + model.getId().toString() + " has an unsupported access category: " + model.getAccessCategory());
        }
        // A set drops repeated protocols, e.g. [TCP, TCP, UDP] becomes {TCP, UDP}, and a null
        // protocol list yields an empty set.
        Set<ApplicationProtocol> applicationProtocols = new HashSet<>();
        if (model.getApplicationProtocols() != null) {
            for (ApplicationProfile.ApplicationProtocolsEnum ape: model.getApplicationProtocols()) {
                ApplicationProtocol ap = ApplicationProfileDomainToModelConverter.applicationProtocolModelToDomainMap.get(ape);
                if (ap == null) {
                    throw new InvalidProjectFormatException("Application profile " + model.getId().toString() + " has an unsupported application protocol: " + ape);
                } else {
                    applicationProtocols.add(ap);
                }
            }
        }
        // Packet size and bit rate are unboxed directly, so the model must supply both. The bit
        // rate goes from bits back to megabits per second, and a missing full-duplex flag means
        // false.
        DefaultApplicationProfile domain = new DefaultApplicationProfile(
                new ID(model.getId()),
                name,
                model.getPacketSize().intValue(),
                DataRate.bitsPerSecond(model.getBitRate().doubleValue()).toMegabitsPerSecond(),
                accessCategory,
                model.isFullDuplex() == null ? false : model.isFullDuplex(),
                applicationProtocols
        );
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        // Registered under the capacity ApplicationProfile type with the new domain object's own
        // ID and status.
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.capacity.ApplicationProfile.class);
    }
}
