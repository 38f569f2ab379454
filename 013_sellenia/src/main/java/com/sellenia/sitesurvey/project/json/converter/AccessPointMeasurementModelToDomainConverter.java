/*
 * Rebuilds a domain AccessPointMeasurement from its persisted model through
 * AccessPointMeasurementBuilder. The result is registered with the DomainReference under the
 * model's ID and converted status.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;

public class AccessPointMeasurementModelToDomainConverter
        implements ModelToDomainConverter<AccessPointMeasurement> {

    @Override
    public void modelToDomain(AccessPointMeasurement model, DomainReference domainReference)
            throws InvalidProjectFormatException {
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder();
        // The MAC is the only field parsed without a null check, so the model must carry a MAC in
        // a form MACAddress.parse accepts.
        builder.setMac(MACAddress.parse(model.getMac()));
        if (model.getChannel() != null) {
            builder.setChannel(ConverterUtils.channelModelToDomain(model.getChannel(), false));
        }
        // A missing SSID maps explicitly to Network.UNKNOWN. This matches the domain-to-model
        // side, which leaves out the SSID for an unknown network.
        if (model.getSsid() != null) {
            builder.setNetwork(Network.parse(model.getSsid()));
        } else {
            builder.setNetwork(Network.UNKNOWN);
        }
        // A null security, technology list, IE byte array or freeze time is skipped, so the
        // builder keeps its own values for it.
        if (model.getSecurity() != null) {
            builder.setSecurity(ConverterUtils.securityModelToDomain(model.getSecurity()));
        }
        if (model.getTechnologies() != null) {
            builder.setAllWlanBands(ConverterUtils.technologiesModelToDomain(model.getTechnologies()));
        }
        if (model.getInformationElements() != null) {
            builder.setInformationElementBytes(model.getInformationElements());
        }
        if (model.getFreezeTime() != null) {
            builder.setFreezeTime(ConverterUtils.timeModelToDomain(model.getFreezeTime()));
        }
        domainReference.putDomainObject(new ID(model.getId()),
                ConverterUtils.statusModelToDomain(model.getStatus()), builder.build(),
                com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement.class);

    }

}
