package com.sellenia.wifi.ie;

import com.sellenia.wifi.ie.VhtMCSMap.SupportedMCS;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * VHT Capabilities element: a 4-byte capabilities field followed by an 8-byte supported MCS set,
 * 12 bytes in total as LENGTH states.
 */
public class VhtCapInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int ID = 0xBF;
    public static final int LENGTH = 12;
    public static final VhtCapInformationElementFactory FACTORY = new VhtCapInformationElementFactory();

    public enum SupportedChannelWidthSet {
        _no_160_or_80plus80,
        _160,
        _160_and_80plus80,
        /**
         * Encoded as 3 and decoded back from 3, the one two-bit value the other widths leave free.
         */
        _undefined
    }

    private final SupportedChannelWidthSet supportedChannelWidthSet;
    private final boolean shortGI80MHz;
    private final boolean shortGI160_8080MHz;

    /**
     * The Maximum A-MPDU Length Exponent subfield is an unsigned 3-bit integer that indicates the maximum length of
     * A-MPDU pre-EOF padding that the STA can receive.
     *
     * The length is given by 2 raised to the power of (13 + Maximum A-MPDU Length Exponent) - 1 octets.
     */
    private final Optional<Short> maxAMPDULenghtExponent;

    /**
     * The combinations of VHT-MCS values that are supported by the requesting STA for reception and transmission
     * are indicated by the VHT Supported VHT-MCS and NSS Set field of the VHT Capabilities element.
     */
    private final VhtSupportedMCSSet vhtSupportedMCSSet;

    /**
     * Guava's goodFastHash is seeded per process, so hash values differ between runs and must not
     * be persisted or compared across JVMs.
     */
    private static final HashFunction hashFunc = Hashing.goodFastHash(16);
    private byte[] bytes;

    /**
     * <p>Constructor for VhtCapInformationElement.</p>
     *
     * @param supportedChannelWidthSet a {@link com.sellenia.wifi.ie.VhtCapInformationElement.SupportedChannelWidthSet} object.
     * @param shortGI80MHz a boolean.
     * @param shortGI160_8080MHz a boolean.
     * @param mimoDefinition a {@link com.sellenia.wifi.mimo.MimoDefinition} object.
     */
    public VhtCapInformationElement(SupportedChannelWidthSet supportedChannelWidthSet, boolean shortGI80MHz,
                                    boolean shortGI160_8080MHz, MimoDefinition mimoDefinition) {
        // Leaves the A-MPDU exponent empty. toBytes then writes 0 for it, which parses back as
        // Optional.of(0), so the parsed element is not equal to this one.
        this(supportedChannelWidthSet, shortGI80MHz, shortGI160_8080MHz, Optional.empty(), mimoDefinition);
    }

    /**
     * <p>Constructor for VhtCapInformationElement.</p>
     *
     * @param supportedChannelWidthSet a {@link com.sellenia.wifi.ie.VhtCapInformationElement.SupportedChannelWidthSet} object.
     * @param shortGI80MHz a boolean.
     * @param shortGI160_8080MHz a boolean.
     * @param maxAMPDULenghtExponent a {@link java.util.Optional} object.
     * @param mimoDefinition a {@link com.sellenia.wifi.mimo.MimoDefinition} object.
     */
    public VhtCapInformationElement(SupportedChannelWidthSet supportedChannelWidthSet, boolean shortGI80MHz,
                                    boolean shortGI160_8080MHz, Optional<Short> maxAMPDULenghtExponent,
                                    MimoDefinition mimoDefinition) {
        // Advertises MCS 0-9 up to the MIMO definition's Rx and Tx stream counts. No other part of
        // the MimoDefinition is kept.
        this(supportedChannelWidthSet, shortGI80MHz, shortGI160_8080MHz, maxAMPDULenghtExponent,
             VhtSupportedMCSSet.from(
                 // Rx to this
                 VhtMCSMap.createUpTo(mimoDefinition.getSpatialStreamsRx(), SupportedMCS.MCS_0_9),
                 // Tx from this
                 VhtMCSMap.createUpTo(mimoDefinition.getSpatialStreamsTx(), SupportedMCS.MCS_0_9)));
    }

    /**
     * <p>Constructor for VhtCapInformationElement.</p>
     *
     * @param supportedChannelWidthSet a {@link com.sellenia.wifi.ie.VhtCapInformationElement.SupportedChannelWidthSet} object.
     * @param shortGI80MHz a boolean.
     * @param shortGI160_8080MHz a boolean.
     * @param maxAMPDULenghtExponent a {@link java.util.Optional} object.
     * @param vhtSupportedMCSSet a {@link com.sellenia.wifi.ie.VhtSupportedMCSSet} object.
     */
    public VhtCapInformationElement(SupportedChannelWidthSet supportedChannelWidthSet, boolean shortGI80MHz,
                                    boolean shortGI160_8080MHz, Optional<Short> maxAMPDULenghtExponent,
                                    VhtSupportedMCSSet vhtSupportedMCSSet) {
        this.supportedChannelWidthSet = supportedChannelWidthSet;
        this.shortGI80MHz = shortGI80MHz;
        this.shortGI160_8080MHz = shortGI160_8080MHz;
        this.maxAMPDULenghtExponent = maxAMPDULenghtExponent;
        this.vhtSupportedMCSSet = vhtSupportedMCSSet;
    }

    /**
     * <p>getSupportedChannelWidthSet.</p>
     *
     * @return a {@link com.sellenia.wifi.ie.VhtCapInformationElement.SupportedChannelWidthSet} object.
     */
    public SupportedChannelWidthSet getSupportedChannelWidthSet() {
        return supportedChannelWidthSet;
    }

    /**
     * <p>isShortGI80MHz.</p>
     *
     * @return a boolean.
     */
    public boolean isShortGI80MHz() {
        return shortGI80MHz;
    }

    /**
     * <p>isShortGI160and80plus80MHz.</p>
     *
     * @return a boolean.
     */
    public boolean isShortGI160and80plus80MHz() {
        return shortGI160_8080MHz;
    }

    /**
     * <p>Getter for the field <code>maxAMPDULenghtExponent</code>.</p>
     *
     * @return a {@link java.util.Optional} object.
     */
    public Optional<Short> getMaxAMPDULenghtExponent() {
        return maxAMPDULenghtExponent;
    }

    /**
     * <p>Getter for the field <code>vhtSupportedMCSSet</code>.</p>
     *
     * @return a {@link com.sellenia.wifi.ie.VhtSupportedMCSSet} object.
     */
    public VhtSupportedMCSSet getVhtSupportedMCSSet() {
        return vhtSupportedMCSSet;
    }

    /**
     * <p>getMimoDefinition.</p>
     *
     * @return a {@link com.sellenia.wifi.mimo.MimoDefinition} object.
     */
    public MimoDefinition getMimoDefinition() {
        // Rebuilt from the MCS maps, so only the highest stream counts survive. The Tx and Rx
        // counts are each passed twice.
        int spatialStreamsTx = vhtSupportedMCSSet.getTxMCSMap().getMaximumNumberOfSpatialStreamsSupported();
        int spatialStreamsRx = vhtSupportedMCSSet.getRxMCSMap().getMaximumNumberOfSpatialStreamsSupported();
        return new MimoDefinition(spatialStreamsTx, spatialStreamsRx, spatialStreamsTx, spatialStreamsRx);
    }

    /** {@inheritDoc} */
    @Override
    public void accept(InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        Hasher hasher = hashFunc.newHasher();
        // An absent exponent hashes like 0. equals still tells the two apart, so this only costs a
        // hash collision.
        return hasher
            .putInt(supportedChannelWidthSet.hashCode())
            .putBoolean(shortGI80MHz)
            .putBoolean(shortGI160_8080MHz)
            .putShort(maxAMPDULenghtExponent.isPresent() ? maxAMPDULenghtExponent.get() : (short) 0)
            .putInt(vhtSupportedMCSSet.hashCode())
            .hash()
            .asInt();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else if(obj.getClass() != getClass()) {
            return false;
        } else {
            VhtCapInformationElement that = (VhtCapInformationElement)obj;
            return that.supportedChannelWidthSet.equals(supportedChannelWidthSet) &&
                   that.shortGI80MHz == shortGI80MHz &&
                   that.shortGI160_8080MHz == shortGI160_8080MHz &&
                   that.maxAMPDULenghtExponent.equals(maxAMPDULenghtExponent) &&
                   that.vhtSupportedMCSSet.equals(vhtSupportedMCSSet);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return String.format("%s<supported channel width: %s, SGI80MHz: %s, SGI160_8080MHz: %s, " +
                                 "MaxAMPDULenghtExponent: %s, %s, %s>",
                             getClass().getSimpleName(), supportedChannelWidthSet, shortGI80MHz, shortGI160_8080MHz,
                             maxAMPDULenghtExponent.isPresent() ? maxAMPDULenghtExponent.get() : "unknown",
                             vhtSupportedMCSSet.toString(), getMimoDefinition());
    }

    /** {@inheritDoc} */
    @Override
    public String describeShort() {
        return String.format("shWidth: %s, sGI80MHz: %s, sGI160_8080MHz: %s, MaxAMPDULenghtExponent: %s, %s, %s",
            supportedChannelWidthSet, shortGI80MHz, shortGI160_8080MHz,
            maxAMPDULenghtExponent.isPresent() ? maxAMPDULenghtExponent.get() : "unknown",
            vhtSupportedMCSSet.toString(), getMimoDefinition());
    }

    public byte[] toBytes() {
        // Cached lazily; every field is final, so the cached bytes stay valid. The capabilities
        // field must come before the MCS set, the order the factory reads them.
        if(bytes == null) {
            bytes = InformationElementBuilder.elementWith().id(ID)
                .data(encodeVHTCapInfo())
                .data(encodeSupportedMCSSet())
                .build();
        }
        return bytes;
    }

    private byte[] encodeSupportedMCSSet() {
        // Little-endian layout: Rx map in bytes 0-1, zeros in 2-3, Tx map in 4-5, zeros in 6-7.
        // This matches the factory's bit offsets 0 and 32.
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        VhtMCSMap rxMap = vhtSupportedMCSSet.getRxMCSMap();
        buffer.putShort(createMcsBitMap(rxMap));
        buffer.putShort((short)0);
        VhtMCSMap txMap = vhtSupportedMCSSet.getTxMCSMap();
        buffer.putShort(createMcsBitMap(txMap));
        buffer.putShort((short)0);
        return buffer.array();
    }

    private short createMcsBitMap(VhtMCSMap mcsMap) {
        short mcsMapBits = 0;
        // Two bits per stream count, with streams 1..8 at bits 0, 2, ..., 14. Values 2 for one
        // stream, 1 for two streams and 3 for the rest give 0xFFF6.
        for(int ss = 1; ss <= 8; ss++) {
            SupportedMCS mcs = mcsMap.getMaximumSupportedMCSFor(ss);
            // The compound assignment narrows back to short. Bit 15 becomes the sign bit, and
            // putShort writes it unchanged.
            mcsMapBits |= (mcs.getValue() & VhtCapInformationElementFactory.MAX_MCS_SS_MASK) << VhtCapInformationElementFactory.MAX_MCS_SS_BIT_INDEX_ARRAY[ss - 1];
        }
        return mcsMapBits;
    }

    private byte[] encodeVHTCapInfo() {
        int data32Bits = 0;

        int encodedChannelWidth;
        if(supportedChannelWidthSet.equals(SupportedChannelWidthSet._no_160_or_80plus80)) {
            encodedChannelWidth = VhtCapInformationElementFactory.SUPPORTED_CHANNEL_WIDTH_SET_NO_160_OR_80plus80;
        } else if(supportedChannelWidthSet.equals(SupportedChannelWidthSet._160)) {
            encodedChannelWidth = VhtCapInformationElementFactory.SUPPORTED_CHANNEL_WIDTH_SET_160;
        } else if(supportedChannelWidthSet.equals(SupportedChannelWidthSet._160_and_80plus80)) {
            encodedChannelWidth = VhtCapInformationElementFactory.SUPPORTED_CHANNEL_WIDTH_SET_160_AND_80plus80;
        } else {
            encodedChannelWidth = 3;
        }
        // Shifting to bits 2-3 and masking keeps only two bits, placing the width where the
        // factory reads it from data[0].
        data32Bits |= (encodedChannelWidth << 2) & VhtCapInformationElementFactory.CHANNEL_WIDTH_MASK;

        if(shortGI80MHz) {
            data32Bits |= VhtCapInformationElementFactory.SGI_80_MASK;
        }

        if(shortGI160_8080MHz) {
            data32Bits |= VhtCapInformationElementFactory.SGI_160_8080_MASK;
        }

        if(maxAMPDULenghtExponent.isPresent()) {
            int mask = VhtCapInformationElementFactory.MAX_A_MPDU_LENGHT_EXPONENT_MASK_SHIFTED;
            int shiftUpBits = VhtCapInformationElementFactory.MAX_A_MPDU_LENGHT_EXPONENT_BIT_INDEX;
            // Only the low 3 bits are kept, placed at bits 23-25, so an exponent of 9 is written
            // as 1.
            int maxAMPDULenghtExponentBits = (maxAMPDULenghtExponent.get() & mask) << shiftUpBits;
            data32Bits |= maxAMPDULenghtExponentBits;
        }

        // Little-endian order puts bits 0-7 in the first byte, which is why the factory can read
        // the channel width from data[0].
        final ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(data32Bits);
        return buffer.array();
    }

}
