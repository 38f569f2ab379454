/*
 * Tries two ways to pair Aruba WLAN radios. If both first BSSIDs carry the Aruba OUI and the two
 * owners have at most three radios between them, the MAC test alone decides. Otherwise the radios
 * are compared by the non-empty AP names found in their Aruba information elements. They combine
 * only when both name sets are non-empty and equal.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ie.ArubaInformationElement;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A special case addition to ArubaRadioCombinationSpecification to group APs by their MAC addresses or, failing
 * that, by matching AP names.
 */
public class ArubaRadioCombinationSpecificationTertiary implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio p, Radio o) {
        if (p.isWlanRadio() && o.isWlanRadio()) {
            WifiRadio pivot = (WifiRadio) p;
            WifiRadio other = (WifiRadio) o;
            Optional<MACAddress> mac1 = pivot.bssIdValues().findFirst();
            Optional<MACAddress> mac2 = other.bssIdValues().findFirst();
            // A one-radio owner plus a two-radio owner sums to 3 and takes the MAC path. Two
            // two-radio owners sum to 4 and fall through to name matching.
            if (GroupingLogicUtil.bothMacsMatchVendorOUI(mac1, mac2, OUIdentifier.ARUBA)
                    && pivot.getOwner().radios().count() + other.getOwner().radios().count() <= 3) {
                // Returns directly, so a failed MAC test here never falls back to name matching.
                return GroupingLogicUtil.allHexesUntilThreeLastMatch(mac1.get(), mac2.get())
                    && GroupingLogicUtil.tenthCombinedWithEleventhHexesDifferByOne(mac1.get(), mac2.get());
            }
            Set<String> pivotNames = pivot.informationElements()
                .filter(ie -> ie instanceof ArubaInformationElement)
                .map(nameFromArubaIe())
                .filter(name -> !name.isEmpty())
                .collect(Collectors.toSet());
            Set<String> otherNames = other.informationElements()
                .filter(ie -> ie instanceof ArubaInformationElement)
                .map(nameFromArubaIe())
                .filter(name -> !name.isEmpty())
                .collect(Collectors.toSet());
            // Sets of different sizes skip the equality test. An empty set on either side yields
            // false.
            if (!pivotNames.isEmpty() && !otherNames.isEmpty() && pivotNames.size() == otherNames.size()) {
                return pivotNames.equals(otherNames);
            }
        } else {
            return false;
        }
        return false;
    }

    private Function<InformationElement, String> nameFromArubaIe() {
        return new Function<>() {

            @Override
            public String apply(InformationElement input) {
                if (input == null) {
                    return null;
                }
                // The cast holds because each stream filters on ArubaInformationElement before
                // mapping. A null input maps to null.
                ArubaInformationElement ie = (ArubaInformationElement) input;
                return ie.getAccessPointName();
            }

        };
    }

}
