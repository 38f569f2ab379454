/*
 * Turns a model scan device record into a domain ScanDeviceInformation and stores it in the
 * DomainReference under the model's ID, at most once per ID.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.ScanDeviceInformation;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

public class ScanDeviceInformationModelToDomainConverter implements ModelToDomainConverter<ScanDeviceInformation> {

    @Override
    public void modelToDomain(ScanDeviceInformation model, DomainReference domainReference) throws InvalidProjectFormatException {
        // The first conversion for an ID wins. A later model with the same ID is ignored, even
        // when its fields differ.
        if (domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation.class) != null) {
            // Already processed once
            return;
        }

        // The status is converted separately and passed alongside the object. Vendor, model,
        // firmware and serial go to the constructor in that order.
        domainReference.putDomainObject(new ID(model.getId()),
                ConverterUtils.statusModelToDomain(model.getStatus()),
                new com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation(
                        model.getVendor(),
                        model.getModel(),
                        model.getFirmware(),
                        model.getSerial()
                ),
                com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation.class);
    }

}
