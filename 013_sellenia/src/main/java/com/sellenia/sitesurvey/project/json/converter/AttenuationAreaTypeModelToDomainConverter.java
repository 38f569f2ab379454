/*
 * Applies an AttenuationAreaType model to the domain and registers the result with the
 * DomainReference. It reuses the registered type with the same ID or creates a new one, then
 * overwrites its name, color, attenuation and edge heights.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.AttenuationAreaType;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;

public class AttenuationAreaTypeModelToDomainConverter implements ModelToDomainConverter<AttenuationAreaType> {

    @Override
    public void modelToDomain(AttenuationAreaType model, DomainReference domainReference) throws InvalidProjectFormatException {

        // An existing type is updated in place rather than left unchanged.
        com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType domain = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType.class);
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType(new ID(model.getId()));
        }
        // The name is non-localized unless the model supplies a key.
        LocalizableName name = LocalizableName.nonLocalizedName(model.getName());
        if (model.getKey() != null) {
            name = new LocalizableName(model.getKey(), model.getName());
        }
        domain.setName(name);
        domain.setColor(ConverterUtils.colorModelToDomain(model.getColor()));
        // The model attenuation is taken as dB per metre, the same unit the domain-to-model side
        // writes.
        domain.setAttenuationFactor(AttenuationFactor.dBPerMeter(model.getAttenuation()));
        // A missing edge becomes a NaN metre length, which
        // AttenuationAreaTypeDomainToModelConverter skips when writing, so an absent edge stays
        // absent across a round trip.
        domain.setLowerEdgeHeightFromFloor(model.getLowerEdge() == null ? Length.metres(Double.NaN) : Length.metres(model.getLowerEdge().doubleValue()));
        domain.setUpperEdgeHeightFromFloor(model.getUpperEdge() == null ? Length.metres(Double.NaN) : Length.metres(model.getUpperEdge().doubleValue()));
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType.class);
    }
}
