/*
 * Models an HT capabilities element as an immutable value. The two create methods build it either
 * from a top MCS index or from an explicit MCS list, deriving the highest-rate MCS and, in the
 * list case, a MimoDefinition from the stream counts. toBytes encodes the capability flags, the
 * A-MPDU exponent and a 10-byte MCS bitmap through InformationElementBuilder, and caches the
 * result. HtCapInformationElementFactory parses the same layout back, and
 * HtCapInformationElementBuilder reaches the protected constructor fluently.
 * overrideChannelBandwidth returns a copy and leaves this instance unchanged.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.phy.IEEE80211NMcsRateTable;
import com.google.common.math.IntMath;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class HtCapInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int ID = 45;
    public static final int LENGTH = 26;

    public static HtCapInformationElement create(final SupportedChannelWidthSet supportedChannelWidthSet,
                                                 final boolean greenfieldSupported,
                                                 final boolean shortGI20MHz, final boolean shortGI40MHz,
                                                 final int maxMcsIndex,
                                                 final MimoDefinition mimoDefinition,
                                                 final Optional<Short> maxAMPDULenghtExponent) {
        // Indices below 7 are raised to 7, so the set always covers at least 0..7: maxMcsIndex 3
        // or -1 gives 0..7, while 15 gives 0..15. The mimoDefinition argument is kept as given and
        // is not derived from the set here.
        final var checkedMcsIndex = Math.max(maxMcsIndex, 7);
        final var supportedMcsSet = createSupportedMcsSet(checkedMcsIndex);
        final var maxRateMcsIndex = getMaxRateMcsIndex(supportedMcsSet);
        return new HtCapInformationElement(supportedChannelWidthSet,
                                           greenfieldSupported,
                                           shortGI20MHz, shortGI40MHz,
                                           supportedMcsSet, maxRateMcsIndex, mimoDefinition, maxAMPDULenghtExponent);
    }

    public static HtCapInformationElement create(final SupportedChannelWidthSet supportedChannelWidthSet,
                                                 final boolean greenfieldSupported,
                                                 final boolean shortGI20MHz, final boolean shortGI40MHz,
                                                 final List<Integer> uncheckedSupportedMcsSet,
                                                 final Optional<Short> maxAMPDULenghtExponent) {
        // A null or empty list is replaced by the default 0..7; otherwise the caller's list is
        // used in its own order, and the constructor copies it.
        var supportedMcsSet = HtCapInformationElementBuilder.checkSupportedMcs(uncheckedSupportedMcsSet);
        var maxes = findMaxStreamsAndMaxRateMcs(supportedMcsSet);
        // Both MimoDefinition arguments get the highest stream count that IEEE80211NMcsRateTable
        // reports for any index in the set.
        var mimoDefinition = new MimoDefinition(maxes.maxStreamCount, maxes.maxStreamCount);
        return new HtCapInformationElement(supportedChannelWidthSet,
                                           greenfieldSupported,
                                           shortGI20MHz, shortGI40MHz,
                                           supportedMcsSet,
                                           maxes.maxRateMcsIndex,
                                           mimoDefinition, maxAMPDULenghtExponent);
    }

    /**
     * Carries both results of findMaxStreamsAndMaxRateMcs, so one pass over the set yields the
     * stream count and the best-rate index together.
     */
    public static class Tuple {

        public final int maxStreamCount;
        public final int maxRateMcsIndex;

        public Tuple(final int maxStreamCount,
                     final int maxRateMcsIndex) {
            this.maxStreamCount = maxStreamCount;
            this.maxRateMcsIndex = maxRateMcsIndex;
        }
    }

    /**
     * Sorts a copy, so the caller's list is untouched. Only a strictly higher rate replaces the
     * current best, so tied rates go to the lowest index. Indices with a NaN rate still count
     * toward the stream maximum but never win the rate. An empty list gives stream count 0 and
     * index -1.
     */
    public static Tuple findMaxStreamsAndMaxRateMcs(final List<Integer> supportedMcsSet) {
        int maxStreamCount = 0;
        int maxRateMcsIndex = -1;
        var orderedSupportedMcsSet = new ArrayList<>(supportedMcsSet);
        Collections.sort(orderedSupportedMcsSet);

        double maxPhysicalRate = 0.0;
        for (final var mcsIndex : orderedSupportedMcsSet) {
            final var streamCount = IEEE80211NMcsRateTable.streamCountFrom(mcsIndex);
            maxStreamCount = Math.max(maxStreamCount, streamCount);
            final var physicalRate = IEEE80211NMcsRateTable.getDataRateFor(mcsIndex, false, false);
            if (!Double.isNaN(physicalRate) && physicalRate > maxPhysicalRate) {
                maxPhysicalRate = physicalRate;
                maxRateMcsIndex = mcsIndex;
            }
        }
        return new Tuple(maxStreamCount, maxRateMcsIndex);
    }

    /**
     * Runs the same rate search as findMaxStreamsAndMaxRateMcs, but over the list in its given
     * order, so a tie goes to whichever tied index comes first. Returns -1 if no index has a
     * positive, non-NaN rate. Both rate lookups pass false for the two flags of getDataRateFor.
     */
    private static int getMaxRateMcsIndex(final List<Integer> supportedMcsSet) {
        int maxRateMcsIndex = -1;
        double maxPhysicalRate = 0.0;
        for (final var mcsIndex : supportedMcsSet) {
            final var physicalRate = IEEE80211NMcsRateTable.getDataRateFor(mcsIndex, false, false);
            if (!Double.isNaN(physicalRate) && physicalRate > maxPhysicalRate) {
                maxPhysicalRate = physicalRate;
                maxRateMcsIndex = mcsIndex;
            }
        }
        return maxRateMcsIndex;
    }

    /**
     * Builds the ascending list 0..maxMcsIndex inclusive; for example, 7 gives eight entries, 0
     * through 7.
     */
    private static List<Integer> createSupportedMcsSet(final int maxMcsIndex) {
        final var list = new ArrayList<Integer>(maxMcsIndex + 1);
        for (int i = 0; i <= maxMcsIndex; i++) {
            list.add(i);
        }
        return list;
    }

    public enum SupportedChannelWidthSet {
        _20_only,
        _20_and_40;

        public static final int _20_MHZ_ONLY = 0;
        public static final int _20_AND_40_MHZ = 2;

        /**
         * An extension channel whose isKnown() is true maps to _20_and_40; an unknown one maps to
         * _20_only.
         */
        public static SupportedChannelWidthSet supportedChannelWidthSetFrom(final Channel extensionChannel) {
            return extensionChannel.isKnown() ? SupportedChannelWidthSet._20_and_40 :
                   SupportedChannelWidthSet._20_only;
        }
    }

    public static final HtCapInformationElementFactory FACTORY = new HtCapInformationElementFactory();
    private final SupportedChannelWidthSet supportedChannelWidthSet;
    private final boolean greenfieldSupported;
    private final boolean shortGI20MHz;
    private final boolean shortGI40MHz;
    private final List<Integer> supportedMcsSet;
    private final int maxRateMcsIndex;
    private final MimoDefinition mimoDefinition;
    private final Optional<Short> maxAMPDULenghtExponent;

    /**
     * Filled on the first toBytes call and then reused; the fields it is built from are final, so
     * it stays consistent with them.
     */
    private byte[] bytes;

    protected HtCapInformationElement(final SupportedChannelWidthSet supportedChannelWidthSet,
                                      final boolean greenfieldSupported,
                                      final boolean shortGI20MHz, final boolean shortGI40MHz,
                                      final List<Integer> supportedMcsSet,
                                      final int maxRateMcsIndex,
                                      final MimoDefinition mimoDefinition,
                                      final Optional<Short> maxAMPDULenghtExponent) {
        this.supportedChannelWidthSet = supportedChannelWidthSet;
        this.greenfieldSupported = greenfieldSupported;
        this.shortGI20MHz = shortGI20MHz;
        this.shortGI40MHz = shortGI40MHz;
        // Copies and wraps the list, so later changes to the caller's or builder's list do not
        // reach this element, and callers of getSupportedMcsSet cannot modify it.
        this.supportedMcsSet = Collections.unmodifiableList(new ArrayList<>(supportedMcsSet));
        this.maxRateMcsIndex = maxRateMcsIndex;
        this.mimoDefinition = mimoDefinition;
        this.maxAMPDULenghtExponent = maxAMPDULenghtExponent;
    }

    public List<Integer> getSupportedMcsSet() {
        return supportedMcsSet;
    }

    public int getMaxRateMcsIndex() {
        return maxRateMcsIndex;
    }

    /**
     * Returns the last entry. That is the highest only when the list is ascending, as it is from
     * createSupportedMcsSet and the factory parser. An empty list throws
     * IndexOutOfBoundsException.
     */
    public int getMaxMcsIndex() {
        return supportedMcsSet.get(supportedMcsSet.size() - 1);
    }

    public SupportedChannelWidthSet getSupportedChannelWidthSet() {
        return supportedChannelWidthSet;
    }

    public boolean isShortGI20MHz() {
        return shortGI20MHz;
    }

    public boolean isShortGI40MHz() {
        return shortGI40MHz;
    }

    public boolean isGreenfieldSupported() {
        return greenfieldSupported;
    }

    public MimoDefinition getMimoDefinition() {
        return mimoDefinition;
    }

    public Optional<Short> getMaxAMPDULenghtExponent() {
        return maxAMPDULenghtExponent;
    }

    @Override
    public void accept(final InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    public byte[] toBytes() {
        if ( bytes == null ) {
            // The order matters: the factory reads capabilities from data[0], the exponent from
            // data[2] and the MCS bitmap from data[3] onward. An absent exponent is written as 3,
            // since Math.max(3, 0) is 3.
            bytes = InformationElementBuilder.elementWith()
                    .id(ID)
                    .data(encodeCapabilities())
                    .data(maxAMPDULenghtExponent.orElse((short) Math.max(3, 0)))
                    .data(encodeSupportedMcsSet())
                    .build();
        }
        return bytes;
    }

    /**
     * Sets bits in the first byte only, using the same masks the factory tests: 0x2 for 20/40
     * width, 0x10 for greenfield, and 0x20 and 0x40 for the two short GI flags. The second byte is
     * always zero. For example, _20_and_40 with both short GIs and no greenfield gives 0x62.
     */
    private byte[] encodeCapabilities() {
        byte capabilities = 0;
        if ( this.supportedChannelWidthSet == SupportedChannelWidthSet._20_and_40 ) {
            capabilities |= 0x2;
        }
        if ( this.greenfieldSupported ) {
            capabilities |= 0x10;
        }
        if ( this.shortGI20MHz ) {
            capabilities |= 0x20;
        }
        if ( this.shortGI40MHz ) {
            capabilities |= 0x40;
        }
        return new byte[] {capabilities, 0};
    }

    /**
     * Sets one bit per supported index in a 10-byte bitmap; an index of 80 or more falls outside
     * the array and throws ArrayIndexOutOfBoundsException.
     */
    private byte[] encodeSupportedMcsSet() {
        byte[] rxMcs = new byte[10];
        for (final int mcsIndex : this.supportedMcsSet) {
            setBitInByteArray(rxMcs, mcsIndex);
        }
        return rxMcs;
    }

    /**
     * Example: bitIndex 13 gives byte 1, bit 5, so bytes[1] gains 0x20. The array must be long
     * enough to hold byte bitIndex/8.
     */
    public static void setBitInByteArray(final byte[] bytes, final int bitIndex) {
        final int byteIndex = IntMath.divide(bitIndex, 8, RoundingMode.DOWN);
        final int bitInByte = bitIndex % 8;
        bytes[byteIndex] |= (0x1 << bitInByte);
    }

    /**
     * Covers the same fields as equals. maxRateMcsIndex and the cached bytes are left out of both,
     * so elements that differ only there are equal and hash alike.
     */
    @Override
    public int hashCode() {
        return supportedChannelWidthSet.hashCode() ^ Boolean.valueOf(greenfieldSupported).hashCode()
                ^ Boolean.valueOf(shortGI20MHz).hashCode() ^ Boolean.valueOf(shortGI40MHz).hashCode()
                ^ supportedMcsSet.hashCode() ^ mimoDefinition.hashCode() ^ maxAMPDULenghtExponent.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain
        // HtCapInformationElement.
        if (obj.getClass() != getClass()) {
            return false;
        }
        final HtCapInformationElement that = (HtCapInformationElement)obj;
        return supportedChannelWidthSet.equals(that.supportedChannelWidthSet)
                && this.greenfieldSupported == that.greenfieldSupported
                && this.shortGI20MHz == that.shortGI20MHz
                && this.shortGI40MHz == that.shortGI40MHz
                && supportedMcsSet.equals(that.supportedMcsSet)
                && mimoDefinition.equals(that.mimoDefinition)
                && maxAMPDULenghtExponent.equals(that.maxAMPDULenghtExponent);
    }

    @Override
    public String toString() {
        return String.format("%s<supportedChannelWidthSet: %s, greenfieldSupported: %s, shortGI20MHz: %s, " +
                                     "shortGI40MHz: %s, supportedMcsSet: %s, aMPDULenghtExp: %s, " +
                                     "maxRateMcsIndex: %d, mimoDefinition: %s>",
                             getClass().getSimpleName(), supportedChannelWidthSet,
                             this.greenfieldSupported,
                             this.shortGI20MHz, this.shortGI40MHz,
                             supportedMcsSet,
                             (this.maxAMPDULenghtExponent.isPresent() ? this.maxAMPDULenghtExponent.get() : "NA"),
                             maxRateMcsIndex,
                             mimoDefinition);
    }

    /**
     * The value printed as maxMcs is maxRateMcsIndex, not getMaxMcsIndex().
     */
    @Override
    public String describeShort() {
        return String.format("chWidth: %s, gf: %s, sGI20MHz: %s, sGI40MHz: %s, supportedMcs: %s, " +
                                     "aMPDULenghtExp: %s, maxMcs: %d, %s",
                             supportedChannelWidthSet,
                             this.greenfieldSupported,
                             this.shortGI20MHz, this.shortGI40MHz,
                             supportedMcsSet,
                             (this.maxAMPDULenghtExponent.isPresent() ? this.maxAMPDULenghtExponent.get() : "NA"),
                             maxRateMcsIndex,
                             mimoDefinition);
    }

    /**
     * Any bandwidth wider than 20 MHz, such as 40 or 80, maps to _20_and_40, and anything else to
     * _20_only. Every other field is carried into a new element, which starts with its own empty
     * byte cache.
     */
    public HtCapInformationElement overrideChannelBandwidth(final ChannelBandwidth newChannelBandwidth) {
        final SupportedChannelWidthSet supportedChannelWidthSet = newChannelBandwidth.getBandwidthMHz() > ChannelBandwidth.BW_20.getBandwidthMHz() ?
                SupportedChannelWidthSet._20_and_40 : SupportedChannelWidthSet._20_only;
        return new HtCapInformationElement(supportedChannelWidthSet,
                                           greenfieldSupported,
                                           shortGI20MHz, shortGI40MHz,
                                           supportedMcsSet, maxRateMcsIndex, mimoDefinition, maxAMPDULenghtExponent);
    }
}
