/*
 * Static helpers for the vendor logics. The bit helpers work on the 48-bit MAC value: they compare
 * all but the last one, two or three hex digits, extract single hex digits (numbered 1 to 12 from
 * the most significant), set or clear the locally administered bit, and compare the tenth and
 * eleventh digits taken together. The information-element helpers pick a vendor from a
 * measurement's elements and compare the AiroNet AP names seen on two radios.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.ie.AiroNetInformationElement;
import com.sellenia.wifi.ie.MeruInformationElement;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class GroupingLogicUtil {

    /**
     * AiroNet AP names shorter than 1 or longer than 14 characters are dropped before comparison.
     */
    private static final int AIRONET_AP_NAME_MIN_LENGTH = 1;
    private static final int AIRONET_AP_NAME_MAX_LENGTH = 14;

    public static Vendor getLocallyAdministeredMACSpaceUsingVendorFromIE(
            AccessPointMeasurement measurement) {
        // The Meru element is checked first, so a measurement carrying both elements reports MERU.
        if (measurement.getIELookup().getInformationElement(
                MeruInformationElement.class) != null) {

            return Vendor.MERU;
        } else if (measurement.getIELookup().getInformationElement(
                AiroNetInformationElement.class) != null) {

            return Vendor.CISCO_MERAKI;
        } else {
            return Vendor.UNKNOWN;
        }
    }

    public static boolean allHexesUntilLastMatch(MACAddress mac1, MACAddress mac2) {
        // Clears the lowest nibble. Example: ...:a4 and ...:a7 match; ...:af and ...:b0 do not.
        return (mac1.toLong() & 0xfffffffffff0L) == (mac2.toLong() & 0xfffffffffff0L);
    }

    public static boolean allHexesUntilTwoLastMatch(MACAddress mac1, MACAddress mac2) {
        return (mac1.toLong() & 0xffffffffff00L) == (mac2.toLong() & 0xffffffffff00L);
    }

    public static long get2ndLastHexAsLong(MACAddress mac) {
        return nthHexAsLong(mac, 11);
    }

    /**
     * A tie falls to hex2. Example: (4, 5) tests 5 and returns true; (6, 5) tests 6 and returns
     * false; (3, 3) returns true.
     */
    public static boolean largerIsOdd(long hex1, long hex2) {
        if (hex1 > hex2) {
            return hex1 % 2 != 0;
        } else {
            return hex2 % 2 != 0;
        }
    }

    public static long lastHexAsLong(MACAddress mac) {
        return nthHexAsLong(mac, 12);
    }

    public static long nthHexAsLong(MACAddress mac, int n) {
        // Shifts by 4*(12-n): n=12 shifts 0 and gives the last digit, n=1 shifts 44 and gives the
        // first. For a value ending 0x...a5, n=12 gives 5 and n=11 gives 0xa.
        return (mac.toLong() >> (4 * (12 - n))) & 0xF;
    }

    public static MACAddress setLocallyAdministeredBit(MACAddress mac, boolean locallyAdministered) {
        if (locallyAdministered) {
            return new MACAddress(mac.toLong() | 0x20000000000L); // Set locally administered bit of first octet
        } else {
            return new MACAddress(mac.toLong() & ~0x20000000000L); // Unset locally administered bit of first octet
        }
    }

    public static boolean combinableByAiroNetAPName(WifiRadio radio1, WifiRadio radio2) {
        Set<String> radio1APNames = getAiroNetAPNames(radio1);
        Set<String> radio2APNames = getAiroNetAPNames(radio2);


        // Both radios need at least one valid name, and their name sets must be equal; a radio
        // without named AiroNet elements never combines.
        return !radio1APNames.isEmpty() &&
                !radio2APNames.isEmpty() &&
                radio1APNames.equals(radio2APNames);
    }

    private static Set<String> getAiroNetAPNames(WifiRadio radio) {
        // The element is looked up twice per measurement; the first filter ensures the second
        // lookup finds it.
        return radio
                .accessPointMeasurements()
                .filter(apm -> apm.getIELookup().getInformationElement(
                        AiroNetInformationElement.class) != null)
                .map(apm -> (apm.getIELookup().getInformationElement(
                        AiroNetInformationElement.class)).getApName())
                .filter(string -> string.length() >= AIRONET_AP_NAME_MIN_LENGTH)
                .filter(string -> string.length() <= AIRONET_AP_NAME_MAX_LENGTH)
                .collect(Collectors.toSet());
    }

    public static boolean bothMacsMatchVendorOUI(Optional<MACAddress> mac1,
            Optional<MACAddress> mac2, OUIdentifier[] vendorOUIs) {
        // Either Optional being empty gives false; otherwise both addresses must match at least
        // one of the given OUIs.
        return mac1.isPresent() && mac2.isPresent()
                && mac1.get().matches(vendorOUIs)
                && mac2.get().matches(vendorOUIs);
    }

    public static boolean allHexesUntilThreeLastMatch(MACAddress mac1, MACAddress mac2) {
        return (mac1.toLong() & 0xfffffffff000L) == (mac2.toLong() & 0xfffffffff000L);
    }

    public static boolean tenthCombinedWithEleventhHexesDifferByOne(MACAddress mac1,
            MACAddress mac2) {
        return tenthCombinedWithEleventhHexesDifference(mac1, mac2) == 1;
    }

    public static long tenthCombinedWithEleventhHexesDifference(MACAddress mac1, MACAddress mac2) {
        // An absolute value, so the argument order does not matter.
        long difference = Math.abs(tenthCombinedWithEleventhHexesAsLong(mac1) -
                tenthCombinedWithEleventhHexesAsLong(mac2));
        return difference;
    }

    // 0xf00 selects tenth hex, 0x0f0 selects eleventh hex.
    private static long tenthCombinedWithEleventhHexesAsLong(MACAddress mac) {
        // Example: a value ending ...3a5 gives (0x3a5 & 0xff0) >> 4 = 0x3a. Because the two digits
        // form one number, 0x3f and 0x40 also differ by one.
        return (mac.toLong() & 0xff0) >> 4;
    }
}
