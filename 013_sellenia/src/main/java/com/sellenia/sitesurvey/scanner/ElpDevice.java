/*
 * Holds an immutable record of a device with its MAC address, IP address, integer type, name and
 * description. Its display name falls back to a default when none is given. Equality needs MAC,
 * type and IP to match, while the hash uses only MAC and type, which stays consistent because
 * equal devices share both.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.wifi.MACAddress;

public class ElpDevice {

    public static final String DEFAULT_DEVICE_NAME = "Mobile Device";

    private final MACAddress macAddress;
    private final int type;
    private final String name;
    private final String description;
    private final String ipAddress;

    public ElpDevice(MACAddress macAddress, String ipAddress, int type, String name, String description) {
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.type = type;
        this.name = name;
        this.description = description;
    }

    public MACAddress getMacAddress() {
        return macAddress;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        // A null, empty or whitespace-only name such as "  " yields DEFAULT_DEVICE_NAME.
        if ((name == null) || name.trim().isEmpty()) {
            return DEFAULT_DEVICE_NAME;
        }
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFormattedName() {
        // Appends the MAC's last two octets, so two devices with the same name still get different
        // formatted names.
        return getName() + " " + macAddress.getLastTwoOctetsAsString();
    }
    
    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public String toString() {
        // Uses the raw name field, so a blank name appears here as null or blank rather than the
        // default.
        return getClass().getSimpleName() + "<" + name + "," + macAddress + ">";
    }

    @Override
    public int hashCode() {
        return this.macAddress.hashCode() ^ this.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        ElpDevice other = (ElpDevice) obj;
        return other.macAddress.equals(this.macAddress)
                && other.type == this.type
                && other.ipAddress.equals(this.ipAddress);
    }

}
