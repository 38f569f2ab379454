/*
 * Converts a spectrum analyzer information model into its domain object and registers it in the
 * DomainReference. Information already registered under the same ID is left untouched, and an
 * optional scan device reference must resolve to a ScanDeviceInformation that has already been
 * converted.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

public class SpectrumAnalyzerInformationModelToDomainConverter implements ModelToDomainConverter<SpectrumAnalyzerInformation> {

    @Override
    public void modelToDomain(SpectrumAnalyzerInformation model, DomainReference domainReference) throws InvalidProjectFormatException {
        // Unlike the usage profile and wall type converters, this one never updates: a second
        // conversion of the same ID returns without change.
        if (domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation.class) != null) {
            return;
        }

        Optional<ScanDeviceInformation> scanDeviceInformation = Optional.empty();
        // With no scan device ID the Optional stays empty; an ID that does not resolve fails the
        // load.
        if (model.getScanDeviceInformationId() != null) {
            ScanDeviceInformation sdi = domainReference.getDomainObject(new ID(model.getScanDeviceInformationId()),
                    ScanDeviceInformation.class);

            if (sdi == null) {
                throw new InvalidProjectFormatException(
                        "Spectrum analyzer information " + model.getId().toString() + " refers to nonexistendt scan device " + model.getScanDeviceInformationId().toString());
            }
            scanDeviceInformation = Optional.of(sdi);
        }

        // The status comes from the model, and the new object is built from the model's model,
        // vendor, firmware and serial values plus the resolved scan device.
        domainReference.putDomainObject(new ID(model.getId()), ConverterUtils.statusModelToDomain(model.getStatus()), new com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation(model.getModel(), model.getVendor(), model.getFirmware(), model.getSerial(), scanDeviceInformation), com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation.class);
    }
}
