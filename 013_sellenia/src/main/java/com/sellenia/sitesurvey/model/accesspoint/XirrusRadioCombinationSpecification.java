/*
 * Decides whether two Wi-Fi radios belong to the same Xirrus access point by comparing their
 * BSSIDs. areCombinable widens each radio to all radios of its owner, if it has one, and requires
 * every cross pair to pass singleRadiosAreCombinable. That check needs a shared Xirrus OUI, an
 * equal base address once the low 12 bits are masked, and a low-bit layout that fits a two-, four-
 * or eight-radio AP. Bits 4–7 pick a slot group and bits 8–11 a rotation, and the rotation must
 * usually agree between the radios.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class XirrusRadioCombinationSpecification implements
        RadioCombinationSpecification {

    /**
     * Xirrus APs have BSSIDs for each radio. Sibling radios differ only in the
     * lowest 12 bits, which need some special logic. This mask is used to
     * limit the MAC address to the part shared by a single AP.
     */
    private static final long XIRRUS_RADIO_MASK = 0xFFFFFFFFF000L;

    /**
     * Each inner list holds the bit 4–7 values that one two-radio AP can use. Both radios must
     * fall into the same pair, for example 0x40 and 0x50.
     */
    private final List<List<Long>> VALID_LAST_BYTE_TWO_RADIOS =
            Arrays.asList(Arrays.asList(0x00L, 0x10L), Arrays.asList(0x20L, 0x30L),
                    Arrays.asList(0x40L, 0x50L), Arrays.asList(0x60L, 0x70L),
                    Arrays.asList(0x80L, 0x90L), Arrays.asList(0xA0L, 0xB0L),
                    Arrays.asList(0xC0L, 0xD0L), Arrays.asList(0xE0L, 0xF0L));

    /**
     * Four consecutive slots per four-radio AP, such as 0x80 through 0xB0.
     */
    private final List<List<Long>> VALID_LAST_BYTE_FOUR_RADIOS =
            Arrays.asList(Arrays.asList(0x00L, 0x10L, 0x20L, 0x30L),
                    Arrays.asList(0x40L, 0x50L, 0x60L, 0x70L),
                    Arrays.asList(0x80L, 0x90L, 0xA0L, 0xB0L),
                    Arrays.asList(0xC0L, 0xD0L, 0xE0L, 0xF0L));

    /**
     * Eight-slot windows that overlap by four. The last one runs from 0xC0 through 0xF0 and wraps
     * back to 0x00–0x30, so it gets a separate rotation test in areFromEigthRadiosAp.
     */
    private final List<List<Long>> VALID_LAST_BYTE_EIGHT_RADIOS =
            Arrays.asList(Arrays.asList(0x00L, 0x10L, 0x20L, 0x30L, 0x40L, 0x50L, 0x60L, 0x70L),
                    Arrays.asList(0x40L, 0x50L, 0x60L, 0x70L, 0x80L, 0x90L, 0xA0L, 0xB0L),
                    Arrays.asList(0x80L, 0x90L, 0xA0L, 0xB0L, 0xC0L, 0xD0L, 0xE0L, 0xF0L),
                    Arrays.asList(0xC0L, 0xD0L, 0xE0L, 0xF0L, 0x00L, 0x10L, 0x20L, 0x30L));

    @Override
    public boolean areCombinable(Radio firstRadio, Radio secondRadio) {
        if (firstRadio.isWlanRadio() && secondRadio.isWlanRadio()) {
            WifiRadio pivot = (WifiRadio) firstRadio;
            WifiRadio other = (WifiRadio) secondRadio;
            // When both radios have owners, every radio already grouped on one side must be
            // compatible with every radio on the other. A join therefore cannot admit a radio that
            // clashes with an existing sibling.
            if (pivot.getOwner() != null && other.getOwner() != null) {
                return pivot.getOwner().wifiRadios()
                        .allMatch(radio1 -> other.getOwner().wifiRadios()
                                .allMatch(radio2 -> singleRadiosAreCombinable(
                                        radio1, radio2)));
            } else if (pivot.getOwner() != null && other.getOwner() == null) {
                return pivot.getOwner().wifiRadios()
                        .allMatch(radio -> singleRadiosAreCombinable(radio,
                                other));
            } else if (pivot.getOwner() == null && other.getOwner() != null) {
                return other.getOwner().wifiRadios()
                        .allMatch(radio -> singleRadiosAreCombinable(pivot,
                                radio));
            } else {
                return singleRadiosAreCombinable(pivot, other);
            }
        } else {
            return false;
        }
    }

    private boolean singleRadiosAreCombinable(WifiRadio pivot, WifiRadio other) {
        Optional<MACAddress> pivotBase =
                BaseMacAddress.from(pivot, XIRRUS_RADIO_MASK);
        Optional<MACAddress> otherBase =
                BaseMacAddress.from(other, XIRRUS_RADIO_MASK);
        // get() on the bases is reached only after the OUI check returns true. Equal bases mean
        // the two addresses differ only in their lowest 12 bits.
        return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBase, otherBase,
                OUIdentifier.XIRRUS) &&
                pivotBase.get().equals(otherBase.get()) &&
                isLastByteCompatible(pivot, other);
    }

    private boolean isLastByteCompatible(WifiRadio pivot, WifiRadio other) {
        return areFromTwoRadiosAp(pivot, other) ||
                areFromFourRadiosAp(pivot, other) ||
                areFromEigthRadiosAp(pivot, other);
    }

    private boolean areFromTwoRadiosAp(WifiRadio pivot, WifiRadio other) {
        // Both radios' group nibbles must all lie in one common pair, and every pivot rotation
        // nibble must equal every other rotation nibble. For example, BSSIDs ending 0x340 and
        // 0x350 give groups 0x40 and 0x50 and the same rotation 0x300, so they pass. A radio with
        // no BSSIDs passes these allMatch checks vacuously.
        return VALID_LAST_BYTE_TWO_RADIOS.parallelStream()
                .anyMatch(group -> pivot.bssIdValues()
                        .map(groupIndicatingByte())
                        .allMatch(b -> group.contains(b)) &&
                        other.bssIdValues().map(groupIndicatingByte())
                                .allMatch(b -> group.contains(b)))
                &&
                pivot.bssIdValues()
                        .map(rotationIndicatingByte())
                        .allMatch(p -> other.bssIdValues()
                                .map(rotationIndicatingByte())
                                .allMatch(o -> Long.compare(p, o) == 0));
    }

    private boolean areFromFourRadiosAp(WifiRadio pivot, WifiRadio other) {
        // Same test as for two radios, but against the four-slot groups.
        return VALID_LAST_BYTE_FOUR_RADIOS.parallelStream()
                .anyMatch(group -> pivot.bssIdValues()
                        .map(groupIndicatingByte())
                        .allMatch(b -> group.contains(b)) &&
                        other.bssIdValues().map(groupIndicatingByte())
                                .allMatch(b -> group.contains(b)))
                &&
                pivot.bssIdValues()
                        .map(rotationIndicatingByte())
                        .allMatch(p -> other.bssIdValues()
                                .map(rotationIndicatingByte())
                                .allMatch(o -> Long.compare(p, o) == 0));
    }

    private boolean areFromEigthRadiosAp(WifiRadio pivot, WifiRadio other) {
        // Groups are tried in order, and the first one that holds both radios and passes its
        // rotation test returns true. Because the windows overlap, a group that fails does not end
        // the search.
        for (List<Long> group : VALID_LAST_BYTE_EIGHT_RADIOS) {
            if (pivot.bssIdValues().map(groupIndicatingByte())
                    .allMatch(b -> group.contains(b)) &&
                    other.bssIdValues().map(groupIndicatingByte())
                            .allMatch(b -> group.contains(b))) {
                // Only the wrapping group uses the shifted rotation test. The other three use
                // plain equality.
                if (VALID_LAST_BYTE_EIGHT_RADIOS
                        .indexOf(
                                group) == (VALID_LAST_BYTE_EIGHT_RADIOS.size()
                                        - 1)) {
                    // The last group wraps around, so its two halves lie in
                    // neighbouring rotations
                    List<Long> lastGroup = VALID_LAST_BYTE_EIGHT_RADIOS.get(
                            VALID_LAST_BYTE_EIGHT_RADIOS.size() - 1);
                    // Fixes the sign of the difference below, so it is always measured from the
                    // radio in the 0xC0–0xF0 half toward the radio in the 0x00–0x30 half.
                    boolean pivotInFirstHalf = pivot.bssIdValues()
                            .map(groupIndicatingByte())
                            .allMatch(b -> lastGroup.indexOf(b) < 4);
                    // One radio must lie wholly in the first half and the other wholly in the
                    // second, and the second radio's rotation must be exactly 0x100 higher. For
                    // example, a pivot ending 0xEC0 (group 0xC0, rotation 0xE00) and another radio
                    // ending 0xF10 (group 0x10, rotation 0xF00) give 0xF00 - 0xE00 = 0x100, so
                    // they combine.
                    if (((pivot.bssIdValues().map(groupIndicatingByte())
                            .allMatch(b -> lastGroup.indexOf(b) < 4) &&
                            other.bssIdValues().map(
                                    groupIndicatingByte())
                                    .allMatch(
                                            b -> lastGroup.indexOf(b) > 3))
                            ||
                            (other.bssIdValues().map(
                                    groupIndicatingByte())
                                    .allMatch(
                                            b -> lastGroup.indexOf(b) < 4)
                                    &&
                                    pivot.bssIdValues()
                                            .map(groupIndicatingByte())
                                            .allMatch(
                                                    b -> lastGroup
                                                            .indexOf(b) > 3)))
                            &&
                            pivot.bssIdValues()
                                    .map(rotationIndicatingByte())
                                    .allMatch(
                                            p -> other
                                                    .bssIdValues()
                                                    .map(rotationIndicatingByte())
                                                    .allMatch(
                                                            o -> (pivotInFirstHalf
                                                                    ? o - p
                                                                    : p - o) == 0x100L))) {
                        return true;
                    }
                } else {
                    // Groups that do not wrap require identical rotation nibbles, as the two- and
                    // four-radio checks do.
                    if (pivot.bssIdValues()
                            .map(rotationIndicatingByte())
                            .allMatch(p -> other.bssIdValues()
                                    .map(rotationIndicatingByte())
                                    .allMatch(o -> Long.compare(p, o) == 0))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Function<MACAddress, Long> groupIndicatingByte() {
        // Keeps bits 4–7, the high nibble of the last octet. For an address ending 0x3A57 this
        // yields 0x50.
        return mac -> mac.toLong() & 0xF0L;
    }

    private Function<MACAddress, Long> rotationIndicatingByte() {
        // Keeps bits 8–11, the low nibble of the second-to-last octet. For an address ending
        // 0x3A57 this yields 0xA00.
        return mac -> mac.toLong() & 0xF00L;
    }

}
