/*
 * Builds or updates a domain DeviceProfile from its model and registers it with the
 * DomainReference. An existing profile is updated in place, and a new one is created with the
 * model's editable flag. The technology is translated through
 * DeviceProfileDomainToModelConverter's reverse map. A MIMO definition is built only when all
 * three MIMO fields are present, and missing offsets become 0.0.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.mimo.UndefinedMimoDefinition;

public class DeviceProfileModelToDomainConverter implements ModelToDomainConverter<DeviceProfile> {
    
    @Override
    public void modelToDomain(DeviceProfile model, DomainReference domainReference) throws InvalidProjectFormatException {
        com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile domainObj = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile.class);
        if (domainObj == null) {
            // The editable flag is applied only on creation; an existing profile keeps its own.
            domainObj = new com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile(new ID(model.getId()), model.isEditable());
        }
        
        // Without a key the name is non-localized; with one, the key and the model name form the
        // LocalizableName.
        LocalizableName name = LocalizableName.nonLocalizedName(model.getName());
        if (model.getKey() != null) {
            name = new LocalizableName(model.getKey(), model.getName());
        }
        domainObj.setLocalizableName(name);
        
        // Unlike the domain-to-model direction, the lookup result, possibly null, is set as is
        // without raising an error.
        DeviceProfileTechnology deviceProfileTechnology = DeviceProfileDomainToModelConverter.deviceProfileTechnologyModelToDomainMap.get(model.getDeviceProfileTechnology());
        domainObj.setTechnology(deviceProfileTechnology);
        
        ChannelBandwidth bandwidth = ConverterUtils.channelBandwidthModelToDomain(model.getMaxSupportedBandwidth());
        domainObj.setSupportedBandwidth(bandwidth);
        
        MimoDefinition mimo = UndefinedMimoDefinition.UNDEFINED;
        // If any of the three fields is null the profile gets UNDEFINED; otherwise the single
        // spatial stream count fills both of the last two constructor arguments.
        if (model.getMimoRxChains() != null && model.getMimoTxChains() != null && model.getSpatialStreams() != null) {
            mimo = new MimoDefinition(model.getMimoTxChains(), model.getMimoRxChains(), model.getSpatialStreams(), model.getSpatialStreams());
        }
        domainObj.setMimo(mimo);
        
        // A null offset becomes 0.0, so an offset stored as NaN in the domain comes back as 0.0.
        domainObj.setOffset24(model.getOffset24() == null ? 0.0 : model.getOffset24());
        domainObj.setOffset5(model.getOffset5() == null ? 0.0 : model.getOffset5());
        
        ConverterUtils.copyBaseFieldsModelToDomain(model, domainObj);
        domainReference.putDomainObject(domainObj.getId(), domainObj.getStatus(), domainObj, com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile.class);
    }
}
