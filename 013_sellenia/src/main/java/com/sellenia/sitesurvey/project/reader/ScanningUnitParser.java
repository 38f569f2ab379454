/*
 * Turns a card element into a ScanningUnit. A null element maps to the UnknownScanningUnit
 * singleton, and so does an element whose name, driver, MAC address, device identification and
 * unit class all equal that singleton's. Any other element becomes a DefaultScanningUnit. The
 * driver and device identification are built from plain attributes, and an optional nested
 * scanDeviceInformation element plus two per-band integer calibration values are added.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ScanningUnitClass;
import com.sellenia.wifi.UnknownScanningUnit;

import java.util.Collections;
import java.util.Optional;

import nu.xom.Element;

public class ScanningUnitParser {

    public ScanningUnit parseScanningUnit(Element cardElement) {
        if (cardElement == null)
            return UnknownScanningUnit.getInstance();
        
        MACAddress macAddress = AttributeParsers.macFrom(cardElement);
        String name = AttributeParsers.nameFrom(cardElement);
        String vendor = cardElement.getAttributeValue("vendor");
        String chipSet = cardElement.getAttributeValue("chipset");
        String revision = cardElement.getAttributeValue("revision");
        DeviceIdentification deviceIdentification = new DeviceIdentification(vendor, chipSet, revision);

        String driverVersion = cardElement.getAttributeValue("driverVersion");
        String driverProvider = cardElement.getAttributeValue("driverProvider");
        String driverFiles = cardElement.getAttributeValue("driverFiles");
        String driverDate = cardElement.getAttributeValue("driverDate");
        Driver driver = new Driver(driverDate, driverFiles, driverProvider, driverVersion);

        ScanningUnitClass scanningUnitClass = ScanningUnitClass.fromName(cardElement.getAttributeValue("scanningUnitClass"));

        Optional<ScanDeviceInformation> scanDeviceInformation = ScanDeviceInformationParser.parseScanDeviceInformation(
                cardElement.getFirstChildElement(ScanDeviceInformationParser.ELEMENT_NAME));

        // Calibration defaults to 0 when the attribute is absent or is not a valid integer: "abc"
        // or "3.5" give 0, while "-4" gives -4.
        int calibrationValue2gig = 0;
        String sCalibrationValue2gig = cardElement.getAttributeValue("calibrationValue2gig");
        if (sCalibrationValue2gig != null) {
            try {
                calibrationValue2gig = Integer.parseInt(sCalibrationValue2gig);
            } catch (NumberFormatException e) {
            }
        }

        // The 5 GHz value follows the same rules as the 2.4 GHz one above.
        int calibrationValue5gig = 0;
        String sCalibrationValue5gig = cardElement.getAttributeValue("calibrationValue5gig");
        if (sCalibrationValue5gig != null) {
            try {
                calibrationValue5gig = Integer.parseInt(sCalibrationValue5gig);
            } catch (NumberFormatException e) {
            }
        }

        // This check lets an element describing the unknown unit read back as the shared singleton
        // rather than a new object. Scan device information and calibration values are not
        // compared, so an element matching on the other fields becomes the singleton even when
        // those are set.
        if (name != null && name.equals(UnknownScanningUnit.getInstance().getDeviceName())
            && driver != null && driver.equals(UnknownScanningUnit.getInstance().getDriver())
            && macAddress != null && macAddress.equals(UnknownScanningUnit.getInstance().getMacAddress())
            && deviceIdentification.equals(UnknownScanningUnit.getInstance().getNormalizationIdentification())
            && scanningUnitClass != null && scanningUnitClass.equals(ScanningUnitClass.UNKNOWN)) {
            return UnknownScanningUnit.getInstance();
        }

        return new DefaultScanningUnit(driver, name, macAddress, Collections.emptySet(), deviceIdentification, scanningUnitClass, scanDeviceInformation, calibrationValue2gig, calibrationValue5gig);
    }

}
