package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CiscoMerakiBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    /**
     * Within a 48-bit MAC this mask selects bits 32-39 and 24-27. OUI_MASK selects the same parts
     * of a 24-bit OUI value.
     */
    public static final long MAC_OUI_MASK = 0x0000_FF0F_00_00_00L; // Second octet and lower half of the third octet
    public static final long OUI_MASK = 0xFF0FL;
    /**
     * matchesLogicWithChangingFirstOctet compares the fifth hex separately from this masked value.
     */
    public static final long FIRST_OCTET_CHANGE_LOGIC_MASK = 0x0000_FF0F_FF_FF_FFL; // Everything except the first octet
                                                                                    // and the upper half of the third
    public static final Map<Long, List<List<Long>>> OUI_TO_POSSIBLE_FIFTH_HEX_RANGES = new HashMap<>();

    static {
        // Items in the following list should be in incrementing order.
        // A second list corresponds to a separate, later range of fifth hex values.
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0x00180AL, Arrays.asList(Arrays.asList(0x0L, 0x1L, 0x2L), Arrays.asList(0x3L, 0x4L, 0x5L, 0x6L)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0x881514L, Arrays.asList(Arrays.asList(0x0L, 0x1L, 0x2L)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0x881544L, Arrays.asList(Arrays.asList(0x3L, 0x4L, 0x5L, 0x6L)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0xE0553DL, Arrays.asList(Arrays.asList(0x1L, 0x2L, 0x3L, 0x4L), Arrays.asList(0x5L, 0x6L, 0x7L, 0x8L)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0x0C8DDBL, Arrays.asList(Arrays.asList(0xBL, 0xCL, 0xDL, 0xEL)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0xE0CBBCL, Arrays.asList(Arrays.asList(0x9L, 0xAL, 0xBL, 0xCL)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0x3456FEL, Arrays.asList(Arrays.asList(0xDL, 0xEL, 0xFL)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0x683A1EL, Arrays.asList(Arrays.asList(0x0L, 0x1L, 0x2L)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0xAC17C8L, Arrays.asList(Arrays.asList(0xBL, 0xCL, 0xDL, 0xEL)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0x981888L, Arrays.asList(Arrays.asList(0x7L, 0x8L, 0x9L, 0xAL)));
        OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.put(0x2C3F0BL, Arrays.asList(Arrays.asList(0x0L, 0x1L, 0x2L)));
    }

    /**
     * This is a live view of the map's keys. HashMap iteration order is unspecified, so when
     * several documented OUIs match, getMatchingDocumentedMerakiOui returns whichever comes first.
     */
    private static Set<Long> DOCUMENTED_OUIS = OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.keySet();

    /**
     * Must stay below DOCUMENTED_OUIS, because static fields initialise in textual order and the
     * filter would otherwise read null.
     */
    private static Set<Long> UNDOCUMENTED_OUIS = Arrays.stream(OUIdentifier.CISCO_MERAKI)
            .map(oui -> oui.getOuiValue())
            .filter(oui -> !DOCUMENTED_OUIS.contains(oui))
            .collect(Collectors.toSet());

    public CiscoMerakiBssidBasedGroupingLogic() {
        super("meraki", "Cisco Meraki");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement accessPointMeasurement) {
        return isCiscoMeraki().test(accessPointMeasurement.getMac());
    }

    /**
     * Checks run in order: an exact Meraki OUI, then a locally administered variant of a
     * documented OUI within its fifth-hex ranges, then a masked match on an undocumented OUI. The
     * last check ignores the first octet and does not test the locally administered bit.
     */
    public static Predicate<MACAddress> isCiscoMeraki() {

        return mac -> {
            // Check known Meraki OUIs
            if (mac.matches(OUIdentifier.CISCO_MERAKI))
                return true;

            // Check locally administered variants of the documented OUIs
            if (getMatchingDocumentedMerakiOui(mac).isPresent())
                return true;
            return macMatchesUndocumentedOUI(mac);
        };
    }

    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {

        // Ideally, we should never be comparing the same bssid, as each BSSID corresponds to one radio/SSID on an AP
        if (mac1.equals(mac2))
            return true;

        // FLOW PATH #1: All the hex's until the last match and the OUI uses last hex based grouping
        if (matchesLogicWithLastHexComparison(mac1, mac2))
            return true;

        // FLOW PATH #2: The first octet may change while the rest match
        if (matchesLogicWithChangingFirstOctet(mac1, mac2))
            return true;

        return false;
    }

    private static boolean matchesLogicWithLastHexComparison(MACAddress mac1, MACAddress mac2) {
        return (GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2) && macWithinLastHexComparisonOUIs(mac1));
    }

    /**
     * No OUI check is made here. Any pair with an equal fifth hex and equal masked bits groups.
     */
    private static boolean matchesLogicWithChangingFirstOctet(MACAddress mac1, MACAddress mac2) {
        return (GroupingLogicUtil.nthHexAsLong(mac1, 5) == GroupingLogicUtil.nthHexAsLong(mac2, 5)) &&
                ((mac1.toLong() & FIRST_OCTET_CHANGE_LOGIC_MASK) == (mac2.toLong() & FIRST_OCTET_CHANGE_LOGIC_MASK));
    }

    /**
     * Shifting by 24 lines the OUI up with the top three octets. Example: 0x881514 << 24 is
     * 0x881514000000, which masks to 0x1504000000.
     */
    private static boolean maskedMacMatchesMaskedOUI(MACAddress mac, long OUI) {
        // Compares the second octet and the lower half of the third octet, ignoring the first octet
        return ((mac.toLong() & MAC_OUI_MASK) == ((OUI << 24) & MAC_OUI_MASK));
    }

    /**
     * An exact OUI match wins. A locally administered address matches a documented OUI only if its
     * masked bits are equal and its fifth hex is in one of that OUI's lists. Returns empty when
     * nothing matches.
     */
    public static Optional<Long> getMatchingDocumentedMerakiOui(MACAddress mac) {
        for (long oui : DOCUMENTED_OUIS) {
            if (mac.getOui() == oui) {
                return Optional.of(oui);
            } else if (mac.isLocallyAdministered()
                    && maskedMacMatchesMaskedOUI(mac, oui)
                    && fifthHexWithinOUILimits(oui, GroupingLogicUtil.nthHexAsLong(mac, 5))) {
                return Optional.of(oui);
            }
        }
        return Optional.empty();
    }

    public static boolean macWithinLastHexComparisonOUIs(MACAddress mac) {

        Optional<Long> merakiOUI = getMatchingDocumentedMerakiOui(mac);
        // Only 0x881514 and the later ranges of 0x00180A and 0xE0553D use last-hex grouping.
        // Undocumented OUIs never do.
        if (merakiOUI.isPresent()) {

            // OUIs with two ranges use last hex based grouping only in their later range
            if ((merakiOUI.get() == 0x00180A && GroupingLogicUtil.nthHexAsLong(mac, 5) < 0x03)
                    || (merakiOUI.get() == 0xE0553D && GroupingLogicUtil.nthHexAsLong(mac, 5) < 0x05)) {
                return false;
            }
            if (merakiOUI.get() == 0x0C8DDB || merakiOUI.get() == 0xE0CBBC ||
                    merakiOUI.get() == 0x981888 || merakiOUI.get() == 0x3456FE ||
                    merakiOUI.get() == 0x683A1E || merakiOUI.get() == 0xAC17C8 ||
                    merakiOUI.get() == 0x881544 ||
                    merakiOUI.get() == 0x2C3F0B) {
                return false;
            }
            return true;

        }
        return false;
    }

    private static boolean fifthHexWithinOUILimits(long oui, long fifthHex) {
        // The OUI must be a map key; otherwise get returns null and the loop throws. Callers here
        // pass only DOCUMENTED_OUIS entries.
        List<List<Long>> fifthHexRangeList = OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.get(oui);
        for (List<Long> fifthHexRange : fifthHexRangeList) {
            if (fifthHexRange.contains(Long.valueOf(fifthHex))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the masked bits, so the first octet and the upper half of the third may
     * differ. An empty set gives false.
     */
    public static boolean macMatchesUndocumentedOUI(MACAddress mac) {
        for (long undocumentedOui : UNDOCUMENTED_OUIS) {
            if (maskedMacMatchesMaskedOUI(mac, undocumentedOui)) {
                return true;
            }
        }
        return false;
    }

}
