/*
 * Parses VHT Capabilities elements (ID 0xBF) from at least 12 data bytes and holds the bit layout
 * that VhtCapInformationElement also uses when it encodes. The first four bytes form a
 * little-endian capability word, from which the channel width, both short guard interval flags and
 * the A-MPDU exponent are taken. The next eight bytes form a little-endian long that carries the
 * Rx and Tx MCS maps. Each map holds 2 bits per spatial stream for streams 1 to 8.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.ie.VhtCapInformationElement.SupportedChannelWidthSet;
import com.sellenia.wifi.ie.VhtMCSMap.SupportedMCS;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class VhtCapInformationElementFactory implements InformationElementFactory {

    /**
     * Bits 2 and 3 of the capability word; values are shifted down by 2 to compare with the width
     * constants.
     */
    public static final int CHANNEL_WIDTH_MASK = 0x0C;
    public static final int SGI_80_MASK = 0x20;
    public static final int SGI_160_8080_MASK = 0x40;
    /**
     * Three bits, applied after shifting the word down by 23 bits.
     */
    public static final int MAX_A_MPDU_LENGHT_EXPONENT_MASK_SHIFTED = 0x07;
    public static final int MAX_A_MPDU_LENGHT_EXPONENT_BIT_INDEX = 23;

    /**
     * Keeps the 16 bits of one MCS map from the 64-bit field.
     */
    public static final int MCS_MAP_BITS_MASK = 0xFFFF;

    public static final int RX_MCS_MAP_BIT_INDEX = 0;
    /**
     * The Tx map begins 32 bits into the field; bits 16-31 and 48-63 are never read.
     */
    public static final int TX_MCS_MAP_BIT_INDEX = 32;
    public static final int MAX_MCS_SS_MASK = 0x03;
    public static final int MAX_MCS_1_SS_BIT_INDEX = 0;
    public static final int MAX_MCS_2_SS_BIT_INDEX = 2;
    public static final int MAX_MCS_3_SS_BIT_INDEX = 4;
    public static final int MAX_MCS_4_SS_BIT_INDEX = 6;
    public static final int MAX_MCS_5_SS_BIT_INDEX = 8;
    public static final int MAX_MCS_6_SS_BIT_INDEX = 10;
    public static final int MAX_MCS_7_SS_BIT_INDEX = 12;
    public static final int MAX_MCS_8_SS_BIT_INDEX = 14;

    /**
     * Indexed by stream count minus one; for example, the entry for stream 3 is at index 2 and
     * holds a shift of 4.
     */
    public static final int[] MAX_MCS_SS_BIT_INDEX_ARRAY = { MAX_MCS_1_SS_BIT_INDEX,
                                                             MAX_MCS_2_SS_BIT_INDEX,
                                                             MAX_MCS_3_SS_BIT_INDEX,
                                                             MAX_MCS_4_SS_BIT_INDEX,
                                                             MAX_MCS_5_SS_BIT_INDEX,
                                                             MAX_MCS_6_SS_BIT_INDEX,
                                                             MAX_MCS_7_SS_BIT_INDEX,
                                                             MAX_MCS_8_SS_BIT_INDEX };

    public static final int SUPPORTED_CHANNEL_WIDTH_SET_NO_160_OR_80plus80 = 0;
    public static final int SUPPORTED_CHANNEL_WIDTH_SET_160 = 1;
    public static final int SUPPORTED_CHANNEL_WIDTH_SET_160_AND_80plus80 = 2;

    private static final int MAX_PARSING_LENGTH = 12;

    @Override
    public boolean matches(int id, byte[] data) {
        // Needs all 12 bytes, since create reads bytes 0-3 and 4-11 without checking the length
        // again.
        return id == VhtCapInformationElement.ID && data.length >= MAX_PARSING_LENGTH;
    }

    @Override
    public VhtCapInformationElement create(byte[] data) {
        // Read as little endian, so data[0] holds bits 0-7; for example, bytes 00 00 80 01 give
        // 0x01800000.
        int data32Bits = ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        boolean shortGI80MHz = (data32Bits & SGI_80_MASK) != 0;
        boolean shortGI160_8080MHz = (data32Bits & SGI_160_8080_MASK) != 0;
        int mask = MAX_A_MPDU_LENGHT_EXPONENT_MASK_SHIFTED;
        int shiftDownBits = MAX_A_MPDU_LENGHT_EXPONENT_BIT_INDEX;
        // Continuing the example, 0x01800000 shifted down by 23 is 3, which masks to 3. A parsed
        // element always has an exponent present, even when the bits are 0.
        short maxAMPDULenghtExponent = (short) ((data32Bits >> shiftDownBits) & mask);

        VhtSupportedMCSSet vhtSupportedMCSSet = parseSupportedMCSSet(ByteBuffer.wrap(data, 4, 8)
            .order(ByteOrder.LITTLE_ENDIAN).getLong());

        // Takes the width from data[0] alone, which is enough because bits 2-3 fall in the lowest
        // byte of the little-endian word.
        return new VhtCapInformationElement(parseSupportedChannelWidth(data[0]), shortGI80MHz, shortGI160_8080MHz,
            Optional.of(maxAMPDULenghtExponent), vhtSupportedMCSSet);
    }

    private VhtSupportedMCSSet parseSupportedMCSSet(long data64Bits) {
        long mcsMapBits = (data64Bits >> RX_MCS_MAP_BIT_INDEX) & MCS_MAP_BITS_MASK;
        VhtMCSMap rxMcsMap = parseMcsMap(mcsMapBits);

        mcsMapBits = (data64Bits >> TX_MCS_MAP_BIT_INDEX) & MCS_MAP_BITS_MASK;
        VhtMCSMap txMcsMap = parseMcsMap(mcsMapBits);

        VhtSupportedMCSSet vhtSupportedMCSSet = new VhtSupportedMCSSet(rxMcsMap, txMcsMap);
        return vhtSupportedMCSSet;
    }

    private VhtMCSMap parseMcsMap(long mcsMapBits) {
        Map<Integer, SupportedMCS> supportedMCSSet = new HashMap<>();
        int spatialStreams;
        int value;
        SupportedMCS mcs;
        for(int i = 0; i < MAX_MCS_SS_BIT_INDEX_ARRAY.length; i++) {
            spatialStreams = i + 1;
            // Shifts by 2i and keeps two bits; for example, a map of 0xFFFE gives 2 for stream 1
            // and 3 for streams 2 to 8.
            value = (int) ((mcsMapBits >> MAX_MCS_SS_BIT_INDEX_ARRAY[i]) & MAX_MCS_SS_MASK);
            mcs = SupportedMCS.getByEncodedValue(value);
            // Every stream from 1 to 8 gets an entry, so the map always has eight keys.
            supportedMCSSet.put(spatialStreams, mcs);
        }
        return new VhtMCSMap(supportedMCSSet);
    }

    private SupportedChannelWidthSet parseSupportedChannelWidth(byte data) {
        // Width value 3 has no named constant and falls through to _undefined.
        int maskedChannelWidth = (data & CHANNEL_WIDTH_MASK) >> 2;
        if(maskedChannelWidth == SUPPORTED_CHANNEL_WIDTH_SET_NO_160_OR_80plus80) {
            return SupportedChannelWidthSet._no_160_or_80plus80;
        } else if(maskedChannelWidth == SUPPORTED_CHANNEL_WIDTH_SET_160) {
            return SupportedChannelWidthSet._160;
        } else if(maskedChannelWidth == SUPPORTED_CHANNEL_WIDTH_SET_160_AND_80plus80) {
            return SupportedChannelWidthSet._160_and_80plus80;
        } else {
            return SupportedChannelWidthSet._undefined;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
