/*
 * Parses an HT operation element from its data, taking the control channel from the first byte and
 * the extension channel from the low two bits of the second.
 */
package com.sellenia.wifi.ie;

import java.util.Optional;

public class HtOperationInformationElementFactory implements InformationElementFactory {

    public static final int SECONDARY_CHANNEL_NOT_PRESENT = 0;
    public static final int SECONDARY_CHANNEL_BELOW = 3;
    public static final int SECONDARY_CHANNEL_ABOVE = 1;
    public static final int SECONDARY_CHANNEL_OFFSET = 3;

    private static final int MAX_PARSING_LENGTH = 2;

    @Override
    public boolean matches(final int id, final byte[] data) {
        return id == HtOperationInformationElement.ID && data.length >= MAX_PARSING_LENGTH;
    }

    @Override
    public HtOperationInformationElement create(final byte[] data) {
        final int controlChannel = PrimitiveUtil.toInFromByte(data[0]);
        return new HtOperationInformationElement(controlChannel, parseExtensionChannel(data, controlChannel));
    }

    /**
     * Code 1 gives control + 4 and code 3 gives control - 4; for example, control 36 with data[1]
     * = 0x07 gives 32. Codes 0 and 2 give no extension. The results always pass the constructor's
     * ±4 check.
     */
    private Optional<Integer> parseExtensionChannel(final byte[] data, final int controlChannel) {
        // Reachable only when create is called without matches, which already demands two bytes.
        if ( data.length < MAX_PARSING_LENGTH ) {
            return Optional.empty();
        }
        switch (data[1] & SECONDARY_CHANNEL_OFFSET) {
        case SECONDARY_CHANNEL_ABOVE:
            // Secondary extension channel is above the primary channel.
            return Optional.of(controlChannel + 4);
        case SECONDARY_CHANNEL_BELOW:
            // Secondary extension channel is below the primary channel.
            return Optional.of(controlChannel - 4);
        case SECONDARY_CHANNEL_NOT_PRESENT:
        default:
            return Optional.empty();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
