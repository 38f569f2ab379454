/*
 * Converts a domain AccessPointMeasurement into its persisted model and registers it with the
 * ModelReference. ID and status come from the arguments, not from the domain object.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

public class AccessPointMeasurementDomainToModelConverter
        implements DomainToModelConverter<AccessPointMeasurement> {

    @Override
    public void domainToModel(ID id, EntityStatus status, AccessPointMeasurement domain, ModelReference modelReference)
            throws InvalidProjectFormatException {
        com.sellenia.ess.model.AccessPointMeasurement apmModel = new com.sellenia.ess.model.AccessPointMeasurement();
        apmModel.setId(id.toUuid());
        apmModel.setStatus(ConverterUtils.statusDomainToModel(status));
        apmModel.setMac(domain.getMac().toString());
        // Network, channel and security are written only when known, so unknown values become
        // absent model fields.
        if (domain.getNetwork().isKnown()) {
            apmModel.setSsid(StringUtils.removeUnicodeNullCharacters(domain.getNetwork().getSsid()));
        }
        if (domain.getChannel().isKnown()) {
            apmModel.setChannel(ConverterUtils.channelDomainToModel(domain.getChannel()));
        }
        if (domain.getSecurity().isKnown()) {
            apmModel.setSecurity(ConverterUtils.securityDomainToModel(domain.getSecurity()));
        }
        // Technologies are always set, built from all WLAN bands of the measurement.
        apmModel.setTechnologies(ConverterUtils.technologiesDomainToModel(domain.getAllWlanBands()));
        // A null IE byte array or freeze time is left unset in the model.
        if (domain.getInformationElementBytes() != null) {
            apmModel.setInformationElements(domain.getInformationElementBytes());
        }
        if (domain.getFreezeTime() != null) {
            apmModel.setFreezeTime(ConverterUtils.timeDomainToModel(domain.getFreezeTime()));
        }
        modelReference.putModelObject(apmModel, com.sellenia.ess.model.AccessPointMeasurement.class);
    }

}
