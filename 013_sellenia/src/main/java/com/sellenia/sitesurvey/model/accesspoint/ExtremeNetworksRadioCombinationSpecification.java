/*
 * Decides whether two WLAN radios belong to one access point. All BSSIDs of both radios must pass
 * the ownership check; then four rules are tried in order, the first match winning: BSSIDs
 * matching up to the last hex digit, equal non-empty sets of broadcast AP names, equal masked
 * bases plus a last-byte pattern, or equal masked bases for single-radio owners on opposite 2.4
 * and 5 GHz channels. The last-byte pattern also checks that the owner's first two radios follow
 * the same pattern. No state is kept between calls.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.ExtremeNetworksBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ExtremeNetworksRadioCombinationSpecification implements RadioCombinationSpecification {
    /**
     * Mask passed to BaseMacAddress.from in the last-byte rules; the exceptional rule divides the
     * result by 0x10, which drops one hex digit.
     */
    private static final long FIRST_BYTE = 0xF0L;

    @Override
    public boolean areCombinable(Radio pivotRadio, Radio otherRadio) {
        // Ensures the WifiRadio casts below are applied only to radios reporting isWlanRadio().
        if (!pivotRadio.isWlanRadio() || !otherRadio.isWlanRadio()) {
            return false;
        }
        WifiRadio pivot = (WifiRadio) pivotRadio;
        WifiRadio other = (WifiRadio) otherRadio;

        if (pivot == null || other == null) {
            return false;
        }
        // allMatch is true on an empty stream, so a radio with no BSSIDs passes this check.
        if (!isExtremeNetworksOwned().test(pivot) || !isExtremeNetworksOwned().test(other)) {
            return false;
        }

        // The first three-check rule and the last rule require both radios to pass the same OUI
        // check, while the name rule applies whatever OUI the BSSIDs carry.
        if (isExtreme().test(pivot) && isExtreme().test(other) && extremeCompatible(pivot, other)) {
            return true;
        }
        if (combinableByBroadcastedAPName(pivot, other)) {
            return true;
        }
        if (isEnterasys().test(pivot) && isEnterasys().test(other) && enterasysCompatible(pivot, other)) {
            return true;
        }
        if (isZebra().test(pivot) && isZebra().test(other) && zebraCompatible(pivot, other)) {
            return true;
        }

        return false;
    }

    /**
     * Runs a fresh name visitor over each information element, drops null and empty names and
     * compares the sets. Example: {A} and {A} combine, {A} and {A, B} do not, and radios with no
     * names never combine.
     */
    private boolean combinableByBroadcastedAPName(WifiRadio pivot, WifiRadio other) {
        Set<String> pivotNames = pivot.informationElements()
                .map(extremeNetworksNameFromInformationElement())
                .filter(name -> name != null && !name.isEmpty())
                .distinct().collect(Collectors.toSet());

        Set<String> otherNames = other.informationElements()
                .map(extremeNetworksNameFromInformationElement())
                .filter(name -> name != null && !name.isEmpty())
                .distinct().collect(Collectors.toSet());

        return !pivotNames.isEmpty() && !otherNames.isEmpty() && pivotNames.equals(otherNames);
    }

    /**
     * The isPresent checks keep two empty Optionals, which are equal, from counting as a match.
     */
    private boolean enterasysCompatible(WifiRadio pivot, WifiRadio other) {
        Optional<MACAddress> pivotBase = BaseMacAddress.from(pivot, 0xFFFFFFFFFF00L);
        Optional<MACAddress> otherBase = BaseMacAddress.from(other, 0xFFFFFFFFFF00L);

        return pivotBase.isPresent() &&
                otherBase.isPresent() &&
                pivotBase.equals(otherBase) &&
                isLastByteCompatible(pivot, other);
    }

    /**
     * Compares one arbitrary BSSID from each radio; a radio without BSSIDs never matches.
     */
    private boolean extremeCompatible(WifiRadio pivot, WifiRadio other) {
        Optional<MACAddress> pivotBase = pivot.bssIdValues().findAny();
        Optional<MACAddress> otherBase = other.bssIdValues().findAny();

        if (pivotBase.isPresent() && otherBase.isPresent()) {
            return GroupingLogicUtil.allHexesUntilLastMatch(pivotBase.get(), otherBase.get());
        }
        return false;
    }

    /**
     * Applies only when both owners are set, each has fewer than two radios, and one channel falls
     * in TWO and the other in FIVE; the masked bases must then be equal.
     */
    private boolean zebraCompatible(WifiRadio pivot, WifiRadio other) {
        if (pivot.getOwner() != null && other.getOwner() != null &&
                pivot.getOwner().getNumberOfRadios() < 2 && other.getOwner().getNumberOfRadios() < 2 &&
                ((FrequencyBand.TWO.equals(FrequencyBand.forChannel(pivot.getChannel())) && FrequencyBand.FIVE.equals(FrequencyBand.forChannel(other.getChannel()))) ||
                (FrequencyBand.FIVE.equals(FrequencyBand.forChannel(pivot.getChannel())) && FrequencyBand.TWO.equals(FrequencyBand.forChannel(other.getChannel()))))) {
            Optional<MACAddress> pivotBase = BaseMacAddress.from(pivot, 0xFFFFFFFFFF00L);
            Optional<MACAddress> otherBase = BaseMacAddress.from(other, 0xFFFFFFFFFF00L);

            if (pivotBase.isPresent() &&
                    otherBase.isPresent() &&
                    pivotBase.get().equals(otherBase.get())) {
                return true;
            }
        }
        return false;
    }

    private boolean isLastByteCompatible(WifiRadio pivot, WifiRadio other) {
        // Either pattern suffices: equal masked values on opposite bands, or masked values one
        // apart with the higher one on 2.4 GHz.
        return isCompatibleWithNormalLogic(pivot, other) || isCompatibleWithExceptionalLogic(pivot, other);
    }

    /**
     * A radio is 5 GHz here when none of its BSSIDs passes the 2.4 GHz predicate; a radio with no
     * BSSIDs satisfies both this and is24GHz.
     */
    private boolean is5GHz(WifiRadio radio) {
        return !radio.bssIdValues().anyMatch(is24GHz());
    }

    private boolean is24GHz(WifiRadio radio) {
        return !radio.bssIdValues().anyMatch(is5GHz());
    }

    /**
     * Classifies a single BSSID by its value masked with 0x0F: below 8 is the 2.4 GHz side, 8 and
     * above the 5 GHz side.
     */
    private static Predicate<MACAddress> is24GHz() {
        return m -> MACAddress.masked(0x0FL).apply(m).toLong() < 0x08L;
    }

    private static Predicate<MACAddress> is5GHz() {
        return m -> MACAddress.masked(0x0FL).apply(m).toLong() > 0x07L;
    }

    /**
     * If the pivot's owner has two or more radios, its first two must pass the normal rule;
     * otherwise the other owner is checked the same way. This ensures a new radio is joined only
     * by the pattern the existing radios follow.
     */
    private boolean isCompatibleWithNormalLogic(WifiRadio pivot, WifiRadio other) {
        boolean sameLogic = true;

        if (pivot.getOwner() != null && pivot.getOwner().getWifiRadios().size() > 1) {
            sameLogic = isAcceptedByNormalLogic(pivot.getOwner().getWifiRadios().get(0), pivot.getOwner().getWifiRadios().get(1));
        } else if (other.getOwner() != null && other.getOwner().getWifiRadios().size() > 1) {
            sameLogic = isAcceptedByNormalLogic(other.getOwner().getWifiRadios().get(0), other.getOwner().getWifiRadios().get(1));
        }

        if (sameLogic) {
            return isAcceptedByNormalLogic(pivot, other);
        }
        return false;
    }

    /**
     * Same owner consistency check, using the exceptional rule.
     */
    private boolean isCompatibleWithExceptionalLogic(WifiRadio pivot, WifiRadio other) {
        boolean sameLogic = true;

        if (pivot.getOwner() != null && pivot.getOwner().getWifiRadios().size() > 1) {
            sameLogic = isAcceptedByExceptionalLogic(pivot.getOwner().getWifiRadios().get(0), pivot.getOwner().getWifiRadios().get(1));
        } else if (other.getOwner() != null && other.getOwner().getWifiRadios().size() > 1) {
            sameLogic = isAcceptedByExceptionalLogic(other.getOwner().getWifiRadios().get(0), other.getOwner().getWifiRadios().get(1));
        }

        if (sameLogic) {
            return isAcceptedByExceptionalLogic(pivot, other);
        }
        return false;
    }

    private boolean isAcceptedByExceptionalLogic(WifiRadio pivot, WifiRadio other) {
        Optional<MACAddress> pivotLastByte = BaseMacAddress.from(pivot, FIRST_BYTE);
        Optional<MACAddress> otherLastByte = BaseMacAddress.from(other, FIRST_BYTE);

        // Example: masked values 0x30 and 0x40 become 3 and 4, a difference of 1.
        final long pivotByte = pivotLastByte.get().toLong() / 0x10L;
        final long otherByte = otherLastByte.get().toLong() / 0x10L;

        return otherByte - pivotByte == 1 && is24GHz(other) && is5GHz(pivot) ||
                pivotByte - otherByte == 1 && is24GHz(pivot) && is5GHz(other);
    }

    private boolean isAcceptedByNormalLogic(WifiRadio pivot, WifiRadio other) {
        Optional<MACAddress> pivotLastByte = BaseMacAddress.from(pivot, FIRST_BYTE);
        Optional<MACAddress> otherLastByte = BaseMacAddress.from(other, FIRST_BYTE);

        // Masked values must be equal and the radios must be on opposite bands according to the
        // BSSID predicates.
        return otherLastByte.get().toLong() == pivotLastByte.get().toLong() &&
                (is24GHz(pivot) && is5GHz(other) || is24GHz(other) && is5GHz(pivot));
    }

    /**
     * Each of these three OUI checks is vacuously true for a radio with no BSSIDs.
     */
    private Predicate<WifiRadio> isEnterasys() {
        return radio -> radio.bssIdValues().allMatch(bssid -> bssid.matches(OUIdentifier.ENTERASYS));
    }

    private Predicate<WifiRadio> isExtreme() {
        return radio -> radio.bssIdValues().allMatch(bssid -> bssid.matches(OUIdentifier.EXTREME));
    }

    private Predicate<WifiRadio> isZebra() {
        return radio -> radio.bssIdValues().allMatch(bssid -> bssid.matches(OUIdentifier.ZEBRA));
    }

    private Predicate<WifiRadio> isExtremeNetworksOwned() {
        return radio -> radio.bssIdValues().allMatch(ExtremeNetworksBssidBasedGroupingLogic::isExtremeNetworksOwned);
    }

    /**
     * A new visitor per element keeps a name from one element from carrying into the next;
     * elements without a name yield null, which the callers filter out.
     */
    private Function<InformationElement, String> extremeNetworksNameFromInformationElement() {
        return input -> {
            ExtremeNetworksNameVisitor visitor = new ExtremeNetworksNameVisitor();
            input.accept(visitor);
            return visitor.getName();
        };
    }

}
