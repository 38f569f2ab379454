/*
 * Holds a WLAN card's driver, names, firmware, MAC address, supported bands and device
 * identification as one immutable value. The constructor passes the three text fields through
 * StringUtils.emptyIfNull and copies the band set. Hashing uses only the MAC address, while
 * equality compares every field.
 */
package com.sellenia.wifi;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.rssinormalization.DeviceIdentification;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DefaultCard implements Card {

    private final String deviceName;
    private final String vendorDisplayName;
    private final String firmwareVersion;
    private final MACAddress macAddress;
    private final Driver driver;
    private final Set<WlanBand> wlanBands;
    private final DeviceIdentification deviceIdentification;

    /**
     * Builds a card from fixed placeholder values: MAC address 1, no bands and a testing device
     * identification.
     */
    public static Card createTestingCard() {
        Driver driver = new Driver("_date_", "_files_", "_provider_", "_version_");
        return new DefaultCard(driver, "_device_name_", "_vendor_", "_firmware_version_",
                new MACAddress(1L), emptyBands(), new DeviceIdentification("testing vendor", "testing chipset", "testing revision"));
    }

    /**
     * Same as the constructor, with an empty band set.
     */
    public static DefaultCard createWithoutbands(Driver driver, String deviceName, String vendorDisplayName, String firmwareVersion,
            MACAddress macAddress, DeviceIdentification deviceIdentification) {
        return new DefaultCard(driver, deviceName, vendorDisplayName, firmwareVersion, macAddress,
                emptyBands(), deviceIdentification);
    }

    public DefaultCard(Driver driver, String name, String vendorDisplayName, String firmwareVersion, MACAddress macAddress,
            Set<WlanBand> bands, DeviceIdentification deviceIdentification) {
        this.driver = driver;
        // equals later calls equals on these three strings without a null check, so it relies on
        // this step.
        this.deviceName = StringUtils.emptyIfNull(name);
        this.vendorDisplayName = StringUtils.emptyIfNull(vendorDisplayName);
        this.firmwareVersion = StringUtils.emptyIfNull(firmwareVersion);
        this.macAddress = macAddress;
        // Copying means later changes to the caller's set do not reach the card; bands must not be
        // null, because the HashSet copy constructor rejects null.
        this.wlanBands = new HashSet<WlanBand>(bands);
        this.deviceIdentification = deviceIdentification;
    }

    public Driver getDriver() {
        return driver;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public MACAddress getMacAddress() {
        return macAddress;
    }

    public String getVendorName() {
        return vendorDisplayName;
    }

    public Set<WlanBand> getWlanBands() {
        // Returns a read-only view, so callers cannot add or remove bands.
        return Collections.unmodifiableSet(wlanBands);
    }

    public DeviceIdentification getNormalizationIdentification() {
        return deviceIdentification;
    }

    protected static Set<WlanBand> emptyBands() {
        return Collections.<WlanBand>emptySet();
    }

    public boolean isAtheros() {
        // Decided only from the device identification's revision, so deviceIdentification must be
        // set.
        return HardwareUtil.isAtheros(deviceIdentification.getRevision());
    }

    @Override
    public int hashCode() {
        // Equal cards always share a MAC address, so this hash agrees with equals. Cards that
        // differ only in other fields share the same hash.
        return macAddress.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain DefaultCard.
        if (!obj.getClass().equals(this.getClass()))
            return false;
        DefaultCard that = (DefaultCard) obj;
        // Calls equals on driver, MAC address and device identification directly, so these must be
        // non-null on the card being compared.
        return that.macAddress.equals(this.macAddress) &&
                that.deviceName.equals(this.deviceName) &&
                that.vendorDisplayName.equals(this.vendorDisplayName) &&
                that.firmwareVersion.equals(this.firmwareVersion) &&
                that.driver.equals(this.driver) &&
                that.wlanBands.equals(this.wlanBands) &&
                that.deviceIdentification.equals(this.deviceIdentification);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Card<");
        // The six fields are joined with the "," separator. The bands follow ", bands" with no
        // separator between them, in the HashSet's unspecified order.
        StringUtils.join(new Object[] { driver, deviceName,
                vendorDisplayName, firmwareVersion, macAddress, deviceIdentification }, ",", sb);
        sb.append(", bands");
        for (WlanBand band : wlanBands)
            sb.append(band);
        sb.append(">");
        return sb.toString();
    }

}
