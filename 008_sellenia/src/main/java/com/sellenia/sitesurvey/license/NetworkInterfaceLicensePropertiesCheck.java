package com.sellenia.sitesurvey.license;

import com.sellenia.license.reader.data.LicenseProperties;
import com.sellenia.wifi.MACAddress;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * A license limited to a machine ("Mac" limitation: 12 hex digits) matches only where one of the
 * network interfaces has that hardware address; a license without the limitation is not bound to
 * a machine. When the interfaces cannot be listed, a bound license does not match.
 */
public class NetworkInterfaceLicensePropertiesCheck implements LicensePropertiesCheck {

    private static final Logger LOGGER = Logger.getLogger(NetworkInterfaceLicensePropertiesCheck.class);

    @Override
    public Result check(LicenseProperties licenseProperties) {
        String mac = licenseProperties.getLimitation("Mac");
        if (mac == null) {
            return Result.VALID;
        }
        MACAddress licensed;
        try {
            licensed = MACAddress.parse(mac.trim());
        } catch (IllegalArgumentException e) {
            return Result.INVALID;
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length == 6 && licensed.equals(MACAddress.from(address))) {
                    return Result.VALID;
                }
            }
        } catch (SocketException e) {
            LOGGER.warn("Unable to list network interfaces", e);
        }
        return Result.INVALID;
    }
}
