/*
 * Converts a domain DeviceProfile into the model DeviceProfile and hands it to the ModelReference.
 * Two static maps translate the technology enum in each direction, and
 * DeviceProfileModelToDomainConverter uses the reverse map. Optional values are written only when
 * present: keys that are not null, a valid MIMO definition, offsets that are not NaN and a known
 * bandwidth. A technology without a mapping aborts the conversion.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.HashMap;
import java.util.Map;

public class DeviceProfileDomainToModelConverter implements DomainToModelConverter<DeviceProfile> {
    
    // Domain -> model translator map for technology
    public static final Map<DeviceProfileTechnology, com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum> deviceProfileTechnologyDomainToModelMap;
    
    static {
        // Seven entries, each mapping a domain constant to the model constant of the same name.
        deviceProfileTechnologyDomainToModelMap = new HashMap<>();
        deviceProfileTechnologyDomainToModelMap.put(DeviceProfileTechnology.A,      com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum.A);
        deviceProfileTechnologyDomainToModelMap.put(DeviceProfileTechnology.B,      com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum.B);
        deviceProfileTechnologyDomainToModelMap.put(DeviceProfileTechnology.G,      com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum.G);
        deviceProfileTechnologyDomainToModelMap.put(DeviceProfileTechnology.N_24,   com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum.N_24);
        deviceProfileTechnologyDomainToModelMap.put(DeviceProfileTechnology.N_BOTH,   com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum.N_BOTH);
        deviceProfileTechnologyDomainToModelMap.put(DeviceProfileTechnology.AC,    com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum.AC);
        deviceProfileTechnologyDomainToModelMap.put(DeviceProfileTechnology.AX,    com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum.AX);
    }
    
    // Reverse mapping from the above
    public static final Map<com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum, DeviceProfileTechnology> deviceProfileTechnologyModelToDomainMap;
    
    static {
        // Static blocks run in textual order, so the forward map is already filled when this
        // reverse map is built from it; if two domain values shared one model value, the one
        // iterated last would win.
        deviceProfileTechnologyModelToDomainMap = new HashMap<>();
        deviceProfileTechnologyDomainToModelMap.forEach((d, m) -> {
            deviceProfileTechnologyModelToDomainMap.put(m, d);
        });
    }
    
    @Override
    public void domainToModel(ID parentID, EntityStatus parentStatus, DeviceProfile domainObj, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.DeviceProfile model = new com.sellenia.ess.model.DeviceProfile();
        ConverterUtils.copyBaseFieldsDomainToModel(domainObj, model);
        
        // The display name is always written; the key only when the name has one.
        model.setName(domainObj.getLocalizableName().getDisplayName());
        if (domainObj.getLocalizableName().getKey() != null) {
            model.setKey(domainObj.getLocalizableName().getKey());
        }
        
        // An invalid MIMO definition leaves all three MIMO fields unset; spatial streams come from
        // the receive count only.
        if (domainObj.getMimo().isValid()) {
            if (domainObj.getMimo().getNumberOfTxChains().isPresent()) {
                model.setMimoTxChains(domainObj.getMimo().getNumberOfTxChains().get());
            }
            if (domainObj.getMimo().getNumberOfRxChains().isPresent()) {
                model.setMimoRxChains(domainObj.getMimo().getNumberOfRxChains().get());
            }
            model.setSpatialStreams(domainObj.getMimo().getSpatialStreamsRx());
        }
        
        // NaN marks an absent offset and is left out of the model; the reverse converter reads a
        // missing offset as 0.0.
        if (!Double.isNaN(domainObj.getOffset24())) {
            model.setOffset24(domainObj.getOffset24());
        }
        
        if (!Double.isNaN(domainObj.getOffset5())) {
            model.setOffset5(domainObj.getOffset5());
        }
        
        // An unknown bandwidth leaves the maximum supported bandwidth unset.
        if (domainObj.getSupportedBandwidth().isKnown()) {
            model.setMaxSupportedBandwidth(ConverterUtils.channelBandwidthDomainToModel(domainObj.getSupportedBandwidth()));
        }
        
        // A null or unmapped technology gives null here and is rejected below.
        com.sellenia.ess.model.DeviceProfile.DeviceProfileTechnologyEnum deviceProfileTechnology = deviceProfileTechnologyDomainToModelMap.get(domainObj.getTechnology());
        if (deviceProfileTechnology == null) {
            throw new InvalidProjectFormatException("Device profile " + domainObj.getId() + " has unknown technology: " + domainObj.getTechnology());
        }
        model.setDeviceProfileTechnology(deviceProfileTechnology);
        
        model.setEditable(domainObj.isEditable());
        
        modelReference.putModelObject(model, com.sellenia.ess.model.DeviceProfile.class);
    }
}
