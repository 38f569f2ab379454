/*
 * Recognizes and parses VHT operation elements. matches accepts id 192 with at least three data
 * bytes, and create reads those three bytes into a width class and two indices. create assumes
 * matches has already accepted the data; a shorter array would throw
 * ArrayIndexOutOfBoundsException.
 */
package com.sellenia.wifi.ie;

public class VhtOperationInformationElementFactory implements InformationElementFactory {

    /**
     * A minimum data length, not a maximum: matches accepts bytes beyond the third, and create
     * ignores them.
     */
    private static final int MAX_PARSING_LENGTH = 3;

    @Override
    public boolean matches(int id, byte[] data) {
        return id == VhtOperationInformationElement.ID && data.length >= MAX_PARSING_LENGTH;
    }

    @Override
    public InformationElement create(byte[] data) {
        // Parse the 3 bytes
        VhtOperationInformationElement.ChannelWidth channelWidth = parseChannelWidth(data[0]);
        int currentChannelCenterFrequencyIndex0 = PrimitiveUtil.toInFromByte(data[1]);
        int currentChannelCenterFrequencyIndex1 = PrimitiveUtil.toInFromByte(data[2]);

        return new VhtOperationInformationElement(channelWidth,
                                                  currentChannelCenterFrequencyIndex0,
                                                  currentChannelCenterFrequencyIndex1);
    }

    /**
     * The byte is widened to int before each comparison, so only values 0 to 3 map to a known
     * width; anything else, including negative bytes, yields _undefined.
     */
    private VhtOperationInformationElement.ChannelWidth parseChannelWidth(byte data) {
        if (data == VhtOperationInformationElement.CHANNEL_WIDTH_20_OR_40MHZ) {
            return VhtOperationInformationElement.ChannelWidth._20or40;
        }
        if (data == VhtOperationInformationElement.CHANNEL_WIDTH_80MHZ_OR_160MHZ) {
            return VhtOperationInformationElement.ChannelWidth._80or160;
        }
        if (data == VhtOperationInformationElement.CHANNEL_WIDTH_160MHZ_DEPRECATED) {
            return VhtOperationInformationElement.ChannelWidth._160deprecated;
        }
        if (data == VhtOperationInformationElement.CHANNEL_WIDTH_80plus80MHZ_DEPRECATED) {
            return VhtOperationInformationElement.ChannelWidth._80plus80deprecated;
        }
        return VhtOperationInformationElement.ChannelWidth._undefined;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
