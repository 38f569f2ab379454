/*
 * Decides whether two radios belong to the same access point from one vendor's information
 * elements. Each radio's elements are passed through a visitor that collects the vendor elements,
 * and the access point Ethernet MACs inside them are gathered into sets. The radios combine only
 * if both are WLAN radios, both carry such elements, and both have the same non-empty set of those
 * MACs.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ie.BaseInformationElementVisitor;
import com.sellenia.wifi.ie.MeruInformationElement;

import java.util.HashSet;
import java.util.Set;

public class MeruRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        // The WifiRadio casts below run only after this check passes for both radios.
        if (!pivot.isWlanRadio() || !other.isWlanRadio()) {
            return false;
        }
        Set<MeruInformationElement> pivotMeruIes = meruIesfrom((WifiRadio) pivot);
        Set<MeruInformationElement> otherMeruIes = meruIesfrom((WifiRadio) other);
        return !pivotMeruIes.isEmpty() && !otherMeruIes.isEmpty() && (sameAp(pivotMeruIes, otherMeruIes));

    }

    private boolean sameAp(Set<MeruInformationElement> pivotMeruIes, Set<MeruInformationElement> otherMeruIes) {
        Set<MACAddress> pivotApEthers = getApEthernetMacs(pivotMeruIes);
        Set<MACAddress> otherApEthers = getApEthernetMacs(otherMeruIes);
        // The sets must be equal, not just overlap: a pivot with {A} and another radio with {A, B}
        // are not combined.
        return !pivotApEthers.isEmpty() && !otherApEthers.isEmpty() && (pivotApEthers.equals(otherApEthers));
    }

    private Set<MACAddress> getApEthernetMacs(Set<MeruInformationElement> pivotMeruIes) {
        Set<MACAddress> result = new HashSet<MACAddress>();
        for (MeruInformationElement each : pivotMeruIes) {
            // Elements without an Ethernet MAC are skipped, so a radio whose elements all lack one
            // gives an empty set and cannot combine.
            if (each.getAccessPointEthernetMacAddress() != null) {
                result.add(each.getAccessPointEthernetMacAddress());
            }
        }
        return result;
    }

    private Set<MeruInformationElement> meruIesfrom(WifiRadio radio) {
        MeruInformationElementVisitor visitor = new MeruInformationElementVisitor();
        radio.informationElements().forEach(ie -> ie.accept(visitor));
        return visitor.getIes();
    }

    /**
     * Only the visit overload for the vendor element type is added here, so every other element
     * type is ignored.
     */
    static class MeruInformationElementVisitor extends BaseInformationElementVisitor {
        private final Set<MeruInformationElement> ies = new HashSet<MeruInformationElement>();

        public void visit(MeruInformationElement ie) {
            ies.add(ie);
        }

        public Set<MeruInformationElement> getIes() {
            return ies;
        }
    }

}
