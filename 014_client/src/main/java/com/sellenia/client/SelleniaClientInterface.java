package com.sellenia.client;

import com.smardec.j2native.UInt8;

/**
 * Turns the byte fields of the card library's records into Java values.
 */
public final class SelleniaClientInterface {

    private static final int MAC_ADDRESS_LENGTH = 6;

    private SelleniaClientInterface() {
    }

    /**
     * Six bytes as "00:1a:2b:3c:4d:5e".
     */
    public static String macAddressToString(UInt8[] macAddress) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < MAC_ADDRESS_LENGTH; i++) {
            if (i > 0) {
                result.append(':');
            }
            result.append(String.format("%02x", macAddress[i].intValue() & 0xff));
        }
        return result.toString();
    }

    public static int[] macAddressToIntArray(UInt8[] macAddress) {
        int[] result = new int[MAC_ADDRESS_LENGTH];
        for (int i = 0; i < MAC_ADDRESS_LENGTH; i++) {
            result[i] = macAddress[i].intValue() & 0xff;
        }
        return result;
    }

    /**
     * A NUL-terminated string (such as an SSID) in a fixed buffer.
     */
    public static String toString(UInt8[] bytes) {
        return toString(bytes, bytes.length);
    }

    /**
     * The first length bytes, ending early at a NUL, as ISO-8859-1 text.
     */
    public static String toString(UInt8[] bytes, int length) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < Math.min(length, bytes.length); i++) {
            int value = bytes[i].intValue() & 0xff;
            if (value == 0) {
                break;
            }
            result.append((char) value);
        }
        return result.toString();
    }

    /**
     * The rate codes (units of 500 kbit/s, basic-rate bit dropped) of both supported-rates buffers,
     * unused (zero) slots left out.
     */
    public static int[] combinedIntArrays(UInt8[] first, UInt8[] second) {
        int[] all = new int[first.length + second.length];
        int count = 0;
        for (UInt8[] rates : new UInt8[][] {first, second}) {
            for (UInt8 rate : rates) {
                int code = rate.intValue() & 0x7f;
                if (code != 0) {
                    all[count++] = code;
                }
            }
        }
        int[] result = new int[count];
        System.arraycopy(all, 0, result, 0, count);
        return result;
    }
}
