/*
 * Builds a domain FloorType from its model and registers it in the DomainReference. If a floor
 * type with the same id is already registered, the method returns and leaves it unchanged.
 * Otherwise the name, attenuation in dB per meter, default flag and base fields are copied onto a
 * new object.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.FloorType;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.LengthUnit;

public class FloorTypeModelToDomainConverter implements ModelToDomainConverter<FloorType> {

    @Override
    public void modelToDomain(FloorType model, DomainReference domainReference) throws InvalidProjectFormatException {
        if (domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.building.FloorType.class) != null) {
            return;
        }
        LocalizableName name = LocalizableName.nonLocalizedName(model.getName());
        // A key in the model gives a localizable name; without a key the name is not localized.
        if (model.getKey() != null) {
            name = new LocalizableName(model.getKey(), model.getName());
        }
        com.sellenia.sitesurvey.model.building.FloorType domain = new com.sellenia.sitesurvey.model.building.FloorType(
                new ID(model.getId()),
                name, 
                AttenuationFactor.dBPerLengthUnit(model.getAttenuationPerMeter(), LengthUnit.METERS));
        // A missing default flag counts as false.
        domain.setDefault(model.isIsDefault() == null ? false : model.isIsDefault());
        
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.building.FloorType.class);
    }

}
