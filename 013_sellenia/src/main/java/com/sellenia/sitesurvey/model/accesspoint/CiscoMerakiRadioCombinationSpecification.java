/*
 * Combines two WLAN radios only when every BSSID of both passes the Cisco/Meraki OUI test. One
 * BSSID from each is then compared by two masked equality tests: one ignores the first octet, the
 * other ignores the last hex and is limited to specific OUIs. Both masks also ignore the fifth
 * hex, so a pair that passes either test is finally judged on its fifth hexes. That judgment uses
 * documented ranges or, for undocumented OUIs, a distance of at most two.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.CiscoMerakiBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;

import java.util.List;
import java.util.Optional;

public class CiscoMerakiRadioCombinationSpecification implements RadioCombinationSpecification {

    /**
     * Twelve-hex mask that zeroes the fifth hex and the last hex, so addresses differing only
     * there compare equal.
     */
    private static final long LAST_HEX_LOGIC_RADIO_COMBINE_MASK = 0xFFFF0FFFFFF0L;

    public CiscoMerakiRadioCombinationSpecification() {
    }

    @Override
    public boolean areCombinable(final Radio pivot, final Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            // allMatch is true for a radio with no BSSIDs, which is why the Optional presence
            // check below is still needed.
            if ( ((WifiRadio)pivot).bssIdValues().allMatch( CiscoMerakiBssidBasedGroupingLogic.isCiscoMeraki())
                &&  ((WifiRadio)other).bssIdValues().allMatch(CiscoMerakiBssidBasedGroupingLogic.isCiscoMeraki()) ) {
                // so both radios match Cisco/Meraki mac address range:

                // check 1: correct BSSIDs by first octet
                // check 2: correct BSSIDs by last hex
                // check 3: either check 1 or 2 + additional check for verifying correct 5th hex from the beginning,
                // applied for MACs matching documented/undocumented OUIs from CiscoMerakiBssidBasedGroupingLogic:
                final Optional<MACAddress> radio1mac = ((WifiRadio) pivot).bssIdValues().findAny();
                final Optional<MACAddress> radio2mac = ((WifiRadio) other).bssIdValues().findAny();
                if (!radio1mac.isPresent() || !radio2mac.isPresent()) {
                    return false;
                }

                if ( radiosCombinableByFirstOctetChangingLogic(radio1mac.get(), radio2mac.get()) ||
                            radiosCombinableByLastHexLogic(radio1mac.get(), radio2mac.get())) {
                    // Based on check 1 or check 2:
                    return radiosCombinableByComparisonOf5thHex(radio1mac.get(), radio2mac.get());
                }
            }
        } else {
            return false;
        }
        return false;
    }

    private static boolean radiosCombinableByFirstOctetChangingLogic(final MACAddress radio1mac, final MACAddress radio2mac) {
        // The mask zeroes the top two hexes (the first octet) and the fifth hex of the 48-bit
        // value. Addresses that differ only in those places compare equal.
        return (radio1mac.toLong() & 0xFF0FFFFFFFL) == (radio2mac.toLong() & 0xFF0FFFFFFFL);
    }

    private static boolean radiosCombinableByLastHexLogic(final MACAddress radio1mac, final MACAddress radio2mac) {
        return ((radio1mac.toLong() & LAST_HEX_LOGIC_RADIO_COMBINE_MASK) == (radio2mac.toLong() & LAST_HEX_LOGIC_RADIO_COMBINE_MASK)
            &&      CiscoMerakiBssidBasedGroupingLogic.macWithinLastHexComparisonOUIs (radio1mac)
            &&      CiscoMerakiBssidBasedGroupingLogic.macWithinLastHexComparisonOUIs (radio2mac) );
    }

    private static boolean radiosCombinableByComparisonOf5thHex(final MACAddress radio1mac, final MACAddress radio2mac) {

        // Only radio1's documented OUI is looked up. radio2's fifth hex is then checked against
        // that OUI's ranges.
        final Optional<Long> radio1merakiOUI = CiscoMerakiBssidBasedGroupingLogic.getMatchingDocumentedMerakiOui(radio1mac);

        if (radio1merakiOUI.isPresent()) {

            final long radio1macFifthHex = GroupingLogicUtil.nthHexAsLong(radio1mac, 5);
            final long radio2macFifthHex = GroupingLogicUtil.nthHexAsLong(radio2mac, 5);

            for (final List<Long> fifthHexRange : CiscoMerakiBssidBasedGroupingLogic.OUI_TO_POSSIBLE_FIFTH_HEX_RANGES.get(radio1merakiOUI.get())) {
                // The pair combines only when a single range list holds both fifth hexes. A list
                // holding just one of them does not count.
                if (fifthHexRange.contains(radio1macFifthHex) && fifthHexRange.contains(radio2macFifthHex)) {
                    return true;
                }
            }

        }
        // Also reached when a documented OUI matched but no range held both hexes. For example,
        // fifth hexes 3 and 5 combine here, while 3 and 6 do not.
        if (CiscoMerakiBssidBasedGroupingLogic.macMatchesUndocumentedOUI(radio1mac)) {
            return Math.abs(GroupingLogicUtil.nthHexAsLong(radio1mac, 5) - GroupingLogicUtil.nthHexAsLong(radio2mac, 5)) <= 2;
        }

        return false;
    }
}
