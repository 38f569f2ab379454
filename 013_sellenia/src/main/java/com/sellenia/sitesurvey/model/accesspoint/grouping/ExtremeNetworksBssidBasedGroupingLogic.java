/*
 * Treats a measurement as groupable when its MAC matches any of seven OUI constants. BSSIDs match
 * when the values left after applying the vendor's identifying mask are equal and the last hex
 * digits fall in the same half, 0–7 or 8–f. It also supplies a localized display note.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class ExtremeNetworksBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public ExtremeNetworksBssidBasedGroupingLogic() {
        super("extreme", "Extreme Networks/Zebra");
    }

    /**
     * The mask comes from the vendor enum. Only the bits it keeps take part in the base-MAC
     * comparison.
     */
    private static final long BASE_MAC_MASK = Vendor.EXTREME.getAccessPointIdentifyingMask();

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return isExtremeNetworksOwned(newMeasurement.getMac());
    }

    /**
     * Returns true if both addresses share the same base MAC and their last hexes
     * fall on the same side of 8 (both below 8 or both 8 and above).
     */
    @Override
    protected boolean doBssidsMatch(MACAddress address1, MACAddress address2) {
        long baseMac1 = getBaseMacValue(address1.toLong());
        long baseMac2 = getBaseMacValue(address2.toLong());

        // % 16 takes the last hex digit. Example: ...:03 and ...:05 both fall below 8; ...:03 and
        // ...:0b fall on opposite sides.
        boolean addr1IsInABand = address1.toLong() % 16 < 8;
        boolean addr2IsInABand = address2.toLong() % 16 < 8;

        // Both tests must pass. An equal base MAC with last digits in different halves does not
        // match.
        return baseMac1 == baseMac2 && addr1IsInABand == addr2IsInABand;
    }

    protected long getBaseMacValue(long macValue) {
        return macValue & BASE_MAC_MASK;
    }

    /**
     * Static, so ownership can be tested without an instance. Returns true as soon as any of the
     * seven OUIs matches.
     */
    public static boolean isExtremeNetworksOwned(MACAddress bssid) {
        return bssid.matches(OUIdentifier.SIEMENS) ||
                bssid.matches(OUIdentifier.EXTREME) ||
                bssid.matches(OUIdentifier.ALLNET) ||
                bssid.matches(OUIdentifier.ENTERASYS) ||
                bssid.matches(OUIdentifier.ZEBRA) ||
                bssid.matches(OUIdentifier.BROCADE) ||
                bssid.matches(OUIdentifier.MOTOROLA);
    }

    @Override
    public Optional<String> getDisplayNote() {
        // Always present for this logic; the text is looked up on each call.
        return Optional.of(Messages.getString("GroupingOptionsController.APNameBroadcastNote"));
    }
}
