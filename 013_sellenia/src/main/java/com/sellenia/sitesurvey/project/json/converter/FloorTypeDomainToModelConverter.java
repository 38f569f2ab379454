/*
 * Copies a domain floor type into a model FloorType and registers it. The attenuation is always
 * written in dB per meter, whatever unit the domain value uses. The localization key is written
 * only when it is not null, and the display name serves as the model name.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.physics.LengthUnit;

public class FloorTypeDomainToModelConverter implements DomainToModelConverter<FloorType> {

    @Override
    public void domainToModel(ID id, EntityStatus status, FloorType domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.FloorType model = new com.sellenia.ess.model.FloorType();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        
        if (domain.getName().getKey() != null) {
            model.setKey(domain.getName().getKey());
        }
        model.setName(domain.getName().getDisplayName());
        model.setAttenuationPerMeter(domain.getFloorAttenuation().todBPerLengthUnit(LengthUnit.METERS));
        model.setIsDefault(domain.isDefault());

        modelReference.putModelObject(model, com.sellenia.ess.model.FloorType.class);
    }

}
