/*
 * Combines two WLAN radios when a BSSID taken from each matches the vendor OUI, the two MACs agree
 * in all but their last three hex digits, and both radios broadcast the same non-empty set of
 * vendor AP names. The names come from a fresh name visitor run once for each information element.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MistRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (!pivot.isWlanRadio() || !other.isWlanRadio()) {
            return false;
        }
        WifiRadio pivotWifi = (WifiRadio) pivot;
        WifiRadio otherWifi = (WifiRadio) other;
        // findAny picks whichever BSSID the stream yields, so a radio with several BSSIDs is
        // judged by one of them.
        Optional<MACAddress> pivotmac = pivotWifi.bssIdValues().findAny();
        Optional<MACAddress> othermac = otherWifi.bssIdValues().findAny();
        // The get calls on the Optionals run only after the OUI check has passed, because && stops
        // at the first false.
        return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotmac, othermac, OUIdentifier.MIST) &&
                GroupingLogicUtil.allHexesUntilThreeLastMatch(pivotmac.get(), othermac.get()) &&
                combinableByBroadcastedAPName(pivotWifi, otherWifi);
    }

    private boolean combinableByBroadcastedAPName(WifiRadio pivot, WifiRadio other) {
        Set<String> pivotNames = pivot.informationElements().map(mistNameFromInformationElement())
                .filter(name -> name != null && !name.isEmpty())
                .distinct().collect(Collectors.toSet());
        Set<String> otherNames = other.informationElements().map(mistNameFromInformationElement())
                .filter(name -> name != null && !name.isEmpty())
                .distinct().collect(Collectors.toSet());
        // Both sets must be non-empty and equal; for example {"ap1"} against {"ap1", "ap2"} is not
        // combinable.
        return !pivotNames.isEmpty() && !otherNames.isEmpty() && pivotNames.equals(otherNames);
    }

    /**
     * A new visitor is used for each element, so a name from one element never carries over to the
     * next; elements without a name map to null and are filtered out by the caller.
     */
    private Function<InformationElement, String> mistNameFromInformationElement() {
        return input -> {
            MistNameVisitor visitor = new MistNameVisitor();
            input.accept(visitor);
            return visitor.getName();
        };
    }
}
