package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

/**
 * Combinable only when both radios are WLAN radios with Samsung OUIs on different primary
 * channels, and their BSSID ranges fit the rule in areGroupable.
 */
public class SamsungRadioCombinationSpecification implements RadioCombinationSpecification {
    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (!pivot.isWlanRadio() || !other.isWlanRadio()) {
            //if either of the radios is not a WlanRadio
            return false;
        }
        // Any single BSSID is enough for the OUI check.
        Optional<MACAddress> pivotMac = ((WifiRadio) pivot).bssIdValues().findAny();
        Optional<MACAddress> otherMac = ((WifiRadio) other).bssIdValues().findAny();
        // Two radios on the same primary channel are never combined.
        return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotMac, otherMac, OUIdentifier.SAMSUNG)
               && ((WifiRadio) pivot).getChannel().getPrimaryNumber() != ((WifiRadio) other).getChannel().getPrimaryNumber()
               && areGroupable((WifiRadio) pivot, (WifiRadio) other);
    }
    
    /**
     * MAC addresses of two radios are compared: either the min and max MACs are 15 apart, or the min MACs are equal.
     * @param pivot a WifiRadio to get the other radio compared.
     * @param other another WifiRadio to compare with the pivot.
     * @return if the MAC address of the radios match with the described logic, then true, else false.
     */
    private static boolean areGroupable(WifiRadio pivot, WifiRadio other) {
        return minAndMaxMacsSeparatedByFifteen(pivot, other) || sameMinMacs(pivot, other);
    }

    /**
     * checks if max MAC of a Radio A is at 15 distance from the minimum Mac of Radio B
     * or max MAC of a Radio B is at 15 distance from the minimum Mac of Radio A.
     * @param radio1 a WifiRadio to be compared with its Mac addresses and the Mac addresses of another radio.
     * @param radio2 the comaparative WifiRadio of radio1.
     * @return if there is a distance of 15 between them based on the described logic, then true, else false.
     */
    private static boolean minAndMaxMacsSeparatedByFifteen(WifiRadio radio1, WifiRadio radio2) {
        // Each radio needs at least one BSSID, or get() throws NoSuchElementException.
        Optional<MACAddress> radio1min = radio1.bssIdValues().min(MACAddress::compareTo);
        Optional<MACAddress> radio1max = radio1.bssIdValues().max(MACAddress::compareTo);

        Optional<MACAddress> radio2min = radio2.bssIdValues().min(MACAddress::compareTo);
        Optional<MACAddress> radio2max = radio2.bssIdValues().max(MACAddress::compareTo);
        // Checked in both directions, so argument order does not matter. For example, if radio2's
        // lowest BSSID ends in 0x10 and radio1's highest ends in 0x1F, the difference is 15 and
        // the check passes.
        return radio1max.get().toLong() - radio2min.get().toLong() == 15 || radio2max.get().toLong() - radio1min.get().toLong() == 15;
    }

    /**
     * checks if two radios have the same minimum MAC address
     * @param radio1 a WifiRadio to be compared with another radio.
     * @param radio2 the comparative WifiRadio of the radio 1.
     * @return if both radios have the same minimum MAC address, then true, else false.
     */
    private static boolean sameMinMacs(WifiRadio radio1, WifiRadio radio2) {
        Optional<MACAddress> radio1min = radio1.bssIdValues().min(MACAddress::compareTo);
        Optional<MACAddress> radio2min = radio2.bssIdValues().min(MACAddress::compareTo);
        // Compares the numeric values of the two lowest BSSIDs.
        return radio1min.get().toLong() == radio2min.get().toLong();
    }

}
