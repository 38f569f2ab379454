/*
 * Holds the Supported Rates element, ID 1, as two sets of rates in Mbps plus three BSS membership
 * selector flags, and can encode itself back into element bytes. Basic rates are stored already
 * rounded, and a query is rounded with the factory's roundRateTo500kbps before it is looked up
 * among them; other rates are matched exactly. The constructor copies both sets into unmodifiable
 * ones, so later changes by the caller don't reach the element. toBytes builds the encoding once
 * through InformationElementBuilder and caches it.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SupportedRatesInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int ID = 1;

    public static final SupportedRatesInformationElementFactory FACTORY = new SupportedRatesInformationElementFactory();

    /**
     * Cap on the encoded body: encode drops every byte after the eighth.
     */
    public static final int MAX_LENGTH = 8;

    private final Set<Double> roundedBSSBasicRateSet;

    private final Set<Double> nonBSSBasicRateSet;

    private final boolean bssMembershipSelectorHT;

    private final boolean bssMembershipSelectorVHT;

    private final boolean bssMembershipSelectorHE;

    /**
     * Filled by the first toBytes call and returned unchanged on later calls; it is never reset,
     * since every other field is final.
     */
    private byte[] bytes;

    public SupportedRatesInformationElement(final Set<Double> roundedBSSBasicRateSet,
                                            final Set<Double> nonBSSBasicRateSet,
                                            final boolean bssMembershipSelectorHT,
                                            final boolean bssMembershipSelectorVHT,
                                            final boolean bssMembershipSelectorHE) {
        super();
        this.roundedBSSBasicRateSet = Collections.unmodifiableSet(new HashSet<Double>(roundedBSSBasicRateSet));
        this.nonBSSBasicRateSet = Collections.unmodifiableSet(new HashSet<Double>(nonBSSBasicRateSet));
        this.bssMembershipSelectorHT = bssMembershipSelectorHT;
        this.bssMembershipSelectorVHT = bssMembershipSelectorVHT;
        this.bssMembershipSelectorHE = bssMembershipSelectorHE;
    }

    public boolean hasBasicRates() {
        return roundedBSSBasicRateSet.isEmpty() == false;
    }

    /**
     * Only the basic-rate check rounds the query. The non-basic lookup uses the raw double, so it
     * succeeds only when the value equals a stored rate exactly.
     */
    public boolean isSupported(final double rateMbps) {
        if (isInBasicRateSet(rateMbps)) {
            return true;
        }

        return nonBSSBasicRateSet.contains(rateMbps);
    }

    public boolean isInBasicRateSet(final double rateMbps) {
        double roundedMcsRate = SupportedRatesInformationElementFactory.roundRateTo500kbps(rateMbps);
        if (roundedBSSBasicRateSet.contains(roundedMcsRate)) {
            return true;
        }

        return false;
    }

    /**
     * Checks to see if the IE indicates that BSS membership selector HT is
     * supported.
     */
    public boolean isBSSMembershipSelectorHT() {
      return bssMembershipSelectorHT;
    }

    /**
     * Checks to see if the IE indicates that BSS membership selector VHT is
     * supported.
     */
    public boolean isBSSMembershipSelectorVHT() {
      return bssMembershipSelectorVHT;
    }

    @Override
    public void accept(final InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    public byte[] toBytes() {
        if (bytes == null) {
            bytes = InformationElementBuilder.elementWith().id(ID).data(encode()).build();
        }

        return bytes;
    }

    /**
     * Selectors come first, then basic rates, then non-basic ones, so the cap of eight cuts rates
     * from the end. Because HashSet order is unspecified, which rates survive the cut is not
     * fixed.
     */
    private byte[] encode() {
        List<Byte> bytes = new ArrayList<Byte>();

        if (bssMembershipSelectorHT) {
            bytes.add((byte) 0xff);
        }

        if (bssMembershipSelectorVHT) {
            bytes.add((byte) 0xfe);
        }

        if (bssMembershipSelectorHE) {
            // 0b11111010 is 0xfa, the HE selector value.
            bytes.add((byte) 0b11111010);
        }

        for (Double roundedBSSBasicRate : roundedBSSBasicRateSet) {
            // A basic rate is written in 500 kb/s units with the high bit marking it as basic: 5.5
            // Mbps gives 11, which is encoded as 0x8b.
            int rateIndex = (int)(roundedBSSBasicRate / 0.5);
            byte byteValue = (byte)((rateIndex | 0x80) & 0xff);
            bytes.add(byteValue);
        }

        for (Double nonBSSBasicRate : nonBSSBasicRateSet) {
            // A rate with no matching IEEE80211NonHTRate is skipped rather than encoded.
            IEEE80211NonHTRate rate = IEEE80211NonHTRate.getByBitrate(nonBSSBasicRate);
            if (rate != null) {
                byte byteValue = (byte)(rate.getLegacyRateCode() & 0xff);
                bytes.add(byteValue);
            }
        }

        int size = Math.min(MAX_LENGTH, bytes.size());
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            result[i] = bytes.get(i);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // XOR of the three flag hashes and both set hashes, covering the same five fields that
        // equals compares.
        return    ((Boolean) bssMembershipSelectorHT).hashCode()
                ^ ((Boolean) bssMembershipSelectorVHT).hashCode()
                ^ ((Boolean) bssMembershipSelectorHE).hashCode()
                ^ roundedBSSBasicRateSet.hashCode()
                ^ nonBSSBasicRateSet.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        SupportedRatesInformationElement that = (SupportedRatesInformationElement) obj;
        return    roundedBSSBasicRateSet.equals(that.roundedBSSBasicRateSet)
               && nonBSSBasicRateSet.equals(that.nonBSSBasicRateSet)
               && bssMembershipSelectorHT == that.bssMembershipSelectorHT
               && bssMembershipSelectorVHT == that.bssMembershipSelectorVHT
               && bssMembershipSelectorHE == that.bssMembershipSelectorHE;
    }

    @Override
    public String toString() {
        return String.format("%s<roundedBSSBasicRateSet: %s, nonBSSBasicRateSet: %s, " +
                             "bssMembershipSelectorHT: %s, bssMembershipSelectorVHT: %s, bssMembershipSelectorHE: %s",
                             this.getClass().getSimpleName(), roundedBSSBasicRateSet, nonBSSBasicRateSet,
                             bssMembershipSelectorHT, bssMembershipSelectorVHT, bssMembershipSelectorHE);
    }

    @Override
    public String describeShort() {
        return String.format("roundedBSSBasicRate: %s, nonBSSBasicRate: %s, " +
                             "bssHT: %s, bssVHT: %s, bssHE: %s", roundedBSSBasicRateSet, nonBSSBasicRateSet,
                             bssMembershipSelectorHT, bssMembershipSelectorVHT, bssMembershipSelectorHE);
    }

}
