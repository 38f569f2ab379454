/*
 * Builds a ScanningUnit from a card element. The MAC address and name are read first. A
 * DeviceIdentification is made from vendor, chipset and revision, and a Driver from the four
 * driver attributes. All of these are combined through DefaultScanningUnit.createWithoutbands. A
 * null element yields the UnknownScanningUnit instance instead, so callers may pass a child lookup
 * result directly.
 */
package com.sellenia.sitesurvey.project.reader.v1dot2;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import nu.xom.Element;

public class CardParser  {

    public ScanningUnit parseCard(Element cardElement) {

        if (cardElement == null) {
            return UnknownScanningUnit.getInstance();
        }

        MACAddress address = AttributeParsers.macFrom(cardElement);
        String name = AttributeParsers.nameFrom(cardElement);

        // XOM's getAttributeValue returns null for an absent attribute, so any of these seven
        // strings can reach the constructors as null.
        String vendor = cardElement.getAttributeValue("vendor");
        String chipSet = cardElement.getAttributeValue("chipset");
        String revision = cardElement.getAttributeValue("revision");
        DeviceIdentification deviceIdentification = new DeviceIdentification(vendor, chipSet, revision);

        String driverVersion = cardElement.getAttributeValue("driverVersion");
        String driverProvider = cardElement.getAttributeValue("driverProvider");
        String driverFiles = cardElement.getAttributeValue("driverFiles");
        String driverDate = cardElement.getAttributeValue("driverDate");
        // The Driver constructor takes date, files, provider and version in that order, which is
        // the reverse of the order the attributes are read above.
        Driver driver = new Driver(driverDate, driverFiles, driverProvider, driverVersion);

        return DefaultScanningUnit.createWithoutbands(driver, name, address, deviceIdentification);
    }
}
