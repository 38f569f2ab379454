package com.sellenia.client.osx;

import com.sellenia.wifi.MACAddress;

/**
 * Represents the most important initial data of a top level network unit of a MAC computer. <br>
 * A Mac may have several adapters as HW-Interface <br>
 * (e.g. build in Wi-Fi, build-in Ethernet, TB-Ethernet Adapter, iPhone, iPad etc.)
 */
public class OSXNetworkServiceInfoElement {

    private String hardWarePortName;
    private String deviceName;
    private MACAddress macAddress;

    /**
     * the name of the hardware port
     * <br><b>Example:</b> <em>"Wi-Fi", "Thunderbolt Ethernet Adapter", "iPad"</em>
     */
    public String getHardWarePortName() {
        return hardWarePortName;
    }

    public void setHardWarePortName(String hardWarePortName) {
        this.hardWarePortName = hardWarePortName;
    }

    /**
     * the name of the related device
     * <br><b>Example:</b> <em>"en0", "en4", "en5"</em>
     */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public MACAddress getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(MACAddress macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Uses the same three fields as equals, so equal elements always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceName == null) ? 0 : deviceName.hashCode());
        result = prime * result + ((hardWarePortName == null) ? 0 : hardWarePortName.hashCode());
        result = prime * result + ((macAddress == null) ? 0 : macAddress.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        OSXNetworkServiceInfoElement other = (OSXNetworkServiceInfoElement) obj;
        if (deviceName == null) {
            if (other.deviceName != null) {
                return false;
            }
        } else if (!deviceName.equals(other.deviceName)) {
            return false;
        }
        if (hardWarePortName == null) {
            if (other.hardWarePortName != null) {
                return false;
            }
        } else if (!hardWarePortName.equals(other.hardWarePortName)) {
            return false;
        }
        if (macAddress == null) {
            if (other.macAddress != null) {
                return false;
            }
        } else if (!macAddress.equals(other.macAddress)) {
            return false;
        }
        return true;
    }

    /**
     * Gives "Wi-Fi - en0" for port "Wi-Fi" on device "en0" when withMac is false. With withMac
     * true the MAC address must be set.
     */
    public String getDisplayName(boolean withMac) {
        return hardWarePortName
                + " - "
                + deviceName
                + (withMac ? (" (" + macAddress.getLastTwoOctetsAsString() + ")") : "");
    }

    @Override
    public String toString() {
        // Includes the MAC address suffix when the MAC address is set.
        return getDisplayName(macAddress != null);
    }
}
