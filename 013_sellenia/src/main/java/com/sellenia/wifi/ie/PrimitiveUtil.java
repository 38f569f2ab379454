package com.sellenia.wifi.ie;

/**
 * Conversions of the raw bytes of information elements.
 */
public final class PrimitiveUtil {

    private PrimitiveUtil() {
    }

    /**
     * The byte as an unsigned value, 0 to 255.
     */
    public static int toInFromByte(byte value) {
        return value & 0xff;
    }

    /**
     * Two lowercase hex digits a byte, e.g. {1, -1} gives "01ff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte each : bytes) {
            sb.append(String.format("%02x", each & 0xff));
        }
        return sb.toString();
    }
}
