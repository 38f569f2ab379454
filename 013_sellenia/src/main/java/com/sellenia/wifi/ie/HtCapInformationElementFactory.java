/*
 * Parses the data of an HT capabilities element back into an HtCapInformationElement. matches
 * accepts ID 45 with at least 13 data bytes. create then reads the flags from data[0], the A-MPDU
 * exponent from data[2] and an MCS bitmap from data[3..12], and passes them to the list-based
 * HtCapInformationElement.create. data[1] is not read.
 */
package com.sellenia.wifi.ie;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class HtCapInformationElementFactory implements InformationElementFactory {

    public static final int CHANNEL_WIDTH_MASK = 0x2;
    public static final int GREENFIELD_MASK = 0x10;
    public static final int SGI_20_MASK = 0x20;
    public static final int SGI_40_MASK = 0x40;
    public static final byte AMPDU_EXP_MASK = 0x3;

    private static final int MCS_BASE_INDEX = 3;
    private static final int MCS_LENGTH = 10;

    /**
     * Three leading bytes plus the 10-byte bitmap, 13 in all; it serves both as the minimum length
     * in matches and as the end of the bitmap loop.
     */
    public static final int MAX_PARSING_LENGTH = MCS_BASE_INDEX + MCS_LENGTH;

    @Override
    public boolean matches(final int id, final byte[] data) {
        return id == HtCapInformationElement.ID && data.length >= MAX_PARSING_LENGTH;
    }

    /**
     * Assumes matches has passed; shorter data throws ArrayIndexOutOfBoundsException. The exponent
     * always comes back present, and an all-zero bitmap ends up as the default 0..7 through
     * checkSupportedMcs.
     */
    @Override
    public HtCapInformationElement create(final byte[] data) {

        final boolean greenfieldSupported = ((data[0] & GREENFIELD_MASK) != 0);
        final boolean shortGI20MHz = ((data[0] & SGI_20_MASK) != 0);
        final boolean shortGI40MHz = ((data[0] & SGI_40_MASK) != 0);
        final List<Integer> supportedMcsSet = parseMcsSet(data);

        return HtCapInformationElement.create(parseSupportedChannelWidthSet(
                data[0]),
                                              greenfieldSupported,
                                              shortGI20MHz,
                                              shortGI40MHz,
                                              supportedMcsSet,
                                              Optional.of(parseMaxAMPDUExponent(data[2])));
    }

    /**
     * Amounts to the low two bits of the byte, 0..3; for example, 0x1B gives 3 and 0x06 gives 2.
     */
    private short parseMaxAMPDUExponent(final byte data) {
        if ( (data & AMPDU_EXP_MASK) == AMPDU_EXP_MASK ) {
            return 3;
        }
        else if ( (data & AMPDU_EXP_MASK) == 2 ) {
            return 2;
        }
        else if ( (data & AMPDU_EXP_MASK) == 1 ) {
            return 1;
        }
        else {
            return 0;
        }
    }

    private HtCapInformationElement.SupportedChannelWidthSet parseSupportedChannelWidthSet(final byte data) {
        if ( (data & CHANNEL_WIDTH_MASK) != 0 ) {
            return HtCapInformationElement.SupportedChannelWidthSet._20_and_40;
        }
        else {
            return HtCapInformationElement.SupportedChannelWidthSet._20_only;
        }
    }

    /**
     * Bit b of data[k] stands for index 8*(k-3)+b, so data[4] = 0x05 yields 8 and 10, and the
     * result is ascending. Indices above 76, the top three bits of the last byte, are dropped.
     */
    private List<Integer> parseMcsSet(final byte[] data) {
        final List<Integer> supportedMcsSet = new ArrayList<>();
        for (int byteIndex = MCS_BASE_INDEX; byteIndex < MAX_PARSING_LENGTH; byteIndex++) {
            // The byte is sign-extended into an int, but only its low 8 bits are tested before the
            // inner loop ends, so the extended bits never matter.
            int currentBits = data[byteIndex];
            for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
                if ( (currentBits & 0x01) != 0 ) {
                    final int mcsIndex = bitIndex + 8 * (byteIndex - MCS_BASE_INDEX);
                    if ( mcsIndex >= 0 && mcsIndex <= 76 ) {
                        supportedMcsSet.add(mcsIndex);
                    }
                }
                currentBits >>= 1;
            }
        }
        return supportedMcsSet;
    }

    @Override
    public String toString() {
        return "HtCapInformationElementFactory";
    }
}
