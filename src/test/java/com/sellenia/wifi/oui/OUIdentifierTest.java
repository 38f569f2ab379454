/*
 * Checks vendor lookup from the OUI prefix of a MAC address, including prefixes missing from the
 * OUI file and locally administered addresses, and the OuiMap queries for device names,
 * organizations and vendor-name searches.
 */
package com.sellenia.wifi.oui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.wifi.MACAddress;

import java.util.Optional;

import org.junit.Test;

public class OUIdentifierTest {

    @Test
    public void vendorOfAMacComesFromTheOuiFile() {
        MACAddress cisco = MACAddress.parse("00:00:0C:12:34:56");
        assertEquals(Optional.of("Cisco"), OUIdentifier.vendorNameByMacOui(cisco));
        assertTrue(cisco.matches(OUIdentifier.CISCO));
        assertFalse(cisco.matches(OUIdentifier.APPLE));
        // This address has no separators, so parse is expected to accept both the colon form and
        // the bare hex form.
        assertEquals(Optional.of("Apple"), OUIdentifier.vendorNameByMacOui(MACAddress.parse("000393aabbcc")));
    }

    @Test
    public void unregisteredOuiFallsBackToEthercodesOrNothing() {
        // This prefix is expected to resolve through the fallback, while 00:11:22 resolves nowhere
        // and gives an empty Optional.
        assertEquals(Optional.of("Microsoft Corp."), OUIdentifier.vendorNameByMacOui(MACAddress.parse("00:50:F2:01:02:03")));
        assertEquals(Optional.empty(), OUIdentifier.vendorNameByMacOui(MACAddress.parse("00:11:22:33:44:55")));
        // A locally administered address has no assigned OUI, even with a known vendor's prefix.
        assertEquals(Optional.empty(), OUIdentifier.vendorNameByMacOui(MACAddress.parse("02:00:0C:12:34:56")));
    }

    @Test
    public void ouiMapNamesDevicesAndFindsOuisByVendor() {
        OuiMap map = OUIdentifier.getOuiMap();
        // The device name is the organization followed by the last three octets of the address.
        assertEquals("Cisco Systems, Inc 12:34:56", map.getDeviceName("00:00:0c:12:34:56"));
        assertEquals(null, map.getOrganization("00:11:22:33:44:55"));
        int[][] netgear = map.getOuisMatchingVendorName("netgear");
        assertEquals(1, netgear.length);
        assertEquals(0x5B, netgear[0][2]);
        // The same lowercase text finds one OUI with the plain search and none with the exact
        // search.
        assertEquals(0, map.getOuisMatchingExactVendorName("netgear").length);
    }
}
