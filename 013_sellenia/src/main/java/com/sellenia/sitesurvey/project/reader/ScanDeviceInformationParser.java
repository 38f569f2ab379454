/*
 * Builds an optional ScanDeviceInformation from a scanDeviceInformation element. It returns empty
 * when the element is null or when any of vendor, model, firmware or serial is missing, so partial
 * data never yields an object.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Optional;

import nu.xom.Element;

public class ScanDeviceInformationParser {

    /**
     * ScanningUnitParser looks up this child name under a card element.
     */
    public static final String ELEMENT_NAME = "scanDeviceInformation";

    public static Optional<ScanDeviceInformation> parseScanDeviceInformation(Element scanDeviceInformationElement) {
        if (scanDeviceInformationElement == null) {
            return Optional.empty();
        }

        String vendor = scanDeviceInformationElement.getAttributeValue("vendor");
        String model = scanDeviceInformationElement.getAttributeValue("model");
        String firmware = scanDeviceInformationElement.getAttributeValue("firmware");
        String serial = scanDeviceInformationElement.getAttributeValue("serial");
        if (vendor == null || model == null || firmware == null || serial == null) {
            return Optional.empty();
        }
        return Optional.of(new ScanDeviceInformation(vendor, model, firmware, serial));
    }
}
