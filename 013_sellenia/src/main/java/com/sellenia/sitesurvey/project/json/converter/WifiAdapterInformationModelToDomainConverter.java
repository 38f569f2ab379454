/*
 * Turns a stored wifi adapter record into a ScanningUnit and registers it in the shared
 * DomainReference under the record's id and converted status. A record whose id is already
 * registered is skipped, so converting the same adapter twice leaves the first object in place.
 * Any scan device the record names must already have been converted into the same DomainReference,
 * otherwise the project is rejected.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.WifiAdapterInformation;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ScanningUnitClass;

import java.util.Collections;
import java.util.Optional;

/**
 * Converts {@link WifiAdapterInformation} from model format to domain format.
 */
public class WifiAdapterInformationModelToDomainConverter
    implements ModelToDomainConverter<WifiAdapterInformation> {

    @Override
    public void modelToDomain(WifiAdapterInformation model, DomainReference domainReference) throws InvalidProjectFormatException {
        // Looking up by id and type keeps the call idempotent for duplicate records: nothing is
        // rebuilt or replaced.
        if (domainReference.getDomainObject(new ID(model.getId()), ScanningUnit.class) != null) {
            // Already exists
            return;
        }

        Driver driver = new Driver(model.getDriverDate(), model.getDriverFiles(),
            model.getDriverProvider(), model.getDriverVersion());
        DeviceIdentification deviceIdentification = new DeviceIdentification(model.getVendor(),
            model.getChipset(), model.getRevision());

        Optional<ScanDeviceInformation> scanDeviceInformation = Optional.empty();
        // A null scan device id gives an empty Optional. A non-null id that resolves to nothing is
        // a format error rather than being dropped.
        if (model.getScanDeviceInformationId() != null) {
            ScanDeviceInformation sdi = domainReference.getDomainObject(new ID(model.getScanDeviceInformationId()), ScanDeviceInformation.class);
            if (sdi == null) {
                throw new InvalidProjectFormatException("Wifi adapter information " + model.getId().toString()
                        + " refers to nonexistendt scan device " + model.getScanDeviceInformationId().toString());
            }
            scanDeviceInformation = Optional.of(sdi);
        }

        // A missing calibration value for either band defaults to 0, so records without
        // calibration still load.
        ScanningUnit su = new DefaultScanningUnit(driver, model.getName(),
            MACAddress.parse(model.getMac()), Collections.emptySet(), deviceIdentification,
            ScanningUnitClass.UNKNOWN, scanDeviceInformation, model.getCalibrationValue2Gig() == null ? 0 : model.getCalibrationValue2Gig(), model.getCalibrationValue5Gig() == null ? 0 : model.getCalibrationValue5Gig());
        ID id = new ID(model.getId());

        domainReference.putDomainObject(id, ConverterUtils.statusModelToDomain(model.getStatus()), su, ScanningUnit.class);
    }

}
