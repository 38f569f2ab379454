/*
 * Converts a domain attenuation area type into its model form and registers it with the
 * ModelReference. The model receives the base fields, name and key, color, attenuation in dB per
 * metre, and any known edge heights.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

public class AttenuationAreaTypeDomainToModelConverter implements DomainToModelConverter<AttenuationAreaType> {

    @Override
    public void domainToModel(ID id, EntityStatus status, AttenuationAreaType domain, ModelReference modelReference) throws InvalidProjectFormatException {

        com.sellenia.ess.model.AttenuationAreaType model = new com.sellenia.ess.model.AttenuationAreaType();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setName(domain.getName().getDisplayName());
        if (domain.getName().getKey() != null) {
            model.setKey(domain.getName().getKey());
        }
        model.setColor(ConverterUtils.colorDomainToModel(domain.getColor()));
        model.setAttenuation(domain.getAttenuationFactor().todBPerMeter());
        // An edge height is written only when it exists, is known and is not NaN. Otherwise the
        // model field stays unset, and the reverse converter turns that back into a NaN length.
        if (domain.getLowerEdgeHeightFromFloor() != null
                && domain.getLowerEdgeHeightFromFloor().isKnown()
                && !Double.isNaN(domain.getLowerEdgeHeightFromFloor().getValue())
        ) {
            model.setLowerEdge(domain.getLowerEdgeHeightFromFloor().toMetres());
        }
        // Same rule for the upper edge; the two edges are checked independently, so a type may
        // carry just one of them.
        if (domain.getUpperEdgeHeightFromFloor() != null
                && domain.getUpperEdgeHeightFromFloor().isKnown()
                && !Double.isNaN(domain.getUpperEdgeHeightFromFloor().getValue())
        ) {
            model.setUpperEdge(domain.getUpperEdgeHeightFromFloor().toMetres());
        }
        modelReference.putModelObject(model, com.sellenia.ess.model.AttenuationAreaType.class);
    }
}
