/*
 * Represents a 48-bit MAC address held in one long, checked at construction to lie between zero
 * and MAX_MAC. Instances come from parse (12 bare hex digits or six colon-separated pairs), from
 * int or byte arrays whose first element is the most significant byte, or from the long
 * constructor; toArray and toByteArray split the value back out in the same order. The
 * colon-separated text is built on the first toString and cached for later calls. matches compares
 * the address with OUIdentifier values shifted up by 24 bits, and isAdHoc tests two flag bits.
 */
package com.sellenia.wifi;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MACAddress implements Comparable<MACAddress> {

    private static final long OUI_MASK = 281474959933440L;

    private static final long MAX_MAC = 281474976710655L;

    private static final long LOCALLY_ADMINISTERED_MASK = 2199023255552L;

    private static final long UNICAST_MASK = 1099511627776L;

    private static final int BITS_IN_BYTE = 8;

    private static final Pattern COLON_DELIMITED_MAC_PATTERN =
            Pattern.compile("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}");

    private final long value;

    private transient String cachedToStringValue;

    /**
     * Same value as MAX_MAC, the largest value the constructor accepts.
     */
    public static final long BROADCAST_ADDRESS_VALUE = 281474976710655L;

    /**
     * Without any colon, the string must be exactly 12 characters and is read as one hexadecimal
     * number; for non-hex input Long.parseLong throws NumberFormatException, a subclass of
     * IllegalArgumentException. Any string containing a colon must match the six-pair pattern.
     */
    public static MACAddress parse(String mac) {

        if (isWithoutDelimiters(mac)) {
            return new MACAddress(Long.parseLong(mac, 16));
        }

        Matcher matcher = COLON_DELIMITED_MAC_PATTERN.matcher(mac);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a valid MAC address: " + mac);
        }

        long value = 0;
        // Each pair lands eight bits lower than the one before it: for 00:1a:2b:3c:4d:5e the shift
        // runs 40, 32, 24, 16, 8, 0, so 0x1a fills bits 32 to 39.
        int shift = 48;
        int check = 0;
        Enumeration<Object> st = new StringTokenizer(mac, ":");
        do {
            shift -= BITS_IN_BYTE;
            Object nextElement = st.nextElement();
            long digit = Integer.parseInt(nextElement.toString(), 16);
            digit <<= shift;
            value |= digit;
            check++;
        } while (st.hasMoreElements());

        // The pattern already requires six pairs, so this only re-checks how many tokens the loop
        // consumed.
        if (check != 6) {
            throw new IllegalArgumentException(mac);
        }
        return new MACAddress(value);
    }

    /**
     * A colon-free string of exactly 12 characters gives true and one of any other length throws.
     * Any string with a colon gives false and is left to the pattern check.
     */
    private static boolean isWithoutDelimiters(String mac) {
        if (mac.indexOf(":") < 0) {
            if (mac.length() != 12) {
                throw new IllegalArgumentException(
                        "MAC without delimiters should have 12 characters" + mac);
            }
            return true;
        }
        return false;
    }

    /**
     * Element i goes to bit offset (5 - i) * 8, so {0, 26, 43, 60, 77, 94} becomes 0x001A2B3C4D5E.
     * Each element must be in 0..255. The length is not checked, so three values fill only the top
     * three bytes and leave the rest zero.
     */
    public static MACAddress from(int[] values) {
        long value = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < 0 || 255 < values[i]) {
                throw new IllegalArgumentException("invalid MAC address");
            }
            value |= (long)values[i] << (5 - i) * BITS_IN_BYTE;
        }

        return new MACAddress(value);
    }

    /**
     * Requires exactly six bytes, with the first byte as the most significant.
     */
    public static MACAddress from(byte[] values) {
        if (values.length != 6) {
            throw new IllegalArgumentException("invalid MAC address " + Arrays.toString(values));
        }

        // mask each byte to avoid sign extension
        long b1 = (long)values[0] & 0xFF;
        long b2 = (long)values[1] & 0xFF;
        long b3 = (long)values[2] & 0xFF;
        long b4 = (long)values[3] & 0xFF;
        long b5 = (long)values[4] & 0xFF;
        long b6 = (long)values[5] & 0xFF;
        long value = (b1 << 40) | (b2 << 32) | (b3 << 24) | (b4 << 16) | (b5 << 8) | b6;

        return new MACAddress(value);
    }

    /**
     * Rejects negative values and anything above MAX_MAC, so every instance fits in 48 bits and
     * the shifts in toArray and toByteArray lose nothing.
     */
    public MACAddress(long value) {
        if (value < 0 || MAX_MAC < value) {
            throw new IllegalArgumentException();
        }
        this.value = value;
    }

    public long toLong() {
        return this.value;
    }

    /**
     * Inverse of from(int[]): index 0 holds the most significant byte, and each entry is in
     * 0..255.
     */
    public int[] toArray() {
        int[] array = new int[6];
        for (int i = 0; i < array.length; i++) {
            array[i] = (int)(this.value >> (5 - i) * BITS_IN_BYTE) & 0xFF;
        }
        return array;
    }

    /**
     * Same layout as toArray but as signed bytes, so values above 127 come out negative;
     * from(byte[]) masks them back.
     */
    public byte[] toByteArray() {
        byte[] result = new byte[6];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte)(this.value >> (5 - i) * BITS_IN_BYTE & 0xFFL);
        }
        return result;
    }

    @Override
    public int compareTo(MACAddress o) {
        if (this.value < o.value) {
            return -1;
        } else if (this.value > o.value) {
            return 1;
        }
        return 0;
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits into the lower 32, the same scheme Long.hashCode uses.
        return (int)(this.value ^ (this.value >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance never equals a plain MACAddress, even
        // when the values match.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        MACAddress that = (MACAddress)obj;
        return that.value == this.value;
    }

    /**
     * Reuses the cached string only if toString has already run; otherwise it formats the address
     * again and does not fill the cache.
     */
    public void appendTo(StringBuffer sb) {
        if (this.cachedToStringValue != null) {
            sb.append(this.cachedToStringValue);
            return;
        }

        int[] array = toArray();

        appendHex(sb, array[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(":");
            appendHex(sb, array[i]);
        }
    }

    /**
     * Pads a single hex digit with a leading zero so each byte prints as two lowercase digits,
     * e.g. 10 becomes 0a.
     */
    private StringBuffer appendHex(StringBuffer sb, int x) {
        String hex = Integer.toHexString(x);
        if (hex.length() == 1) {
            sb.append("0");
        }
        return sb.append(hex);
    }

    /**
     * StringBuilder twin of the method above, used by createToStringValue.
     */
    private void appendHex(StringBuilder sb, int x) {
        String hex = Integer.toHexString(x);
        if (hex.length() == 1) {
            sb.append("0");
        }
        sb.append(hex);
    }

    private String createToStringValue() {
        // A capacity of 20 covers the 17 characters of six pairs and five colons.
        StringBuilder sb = new StringBuilder(20);
        int[] array = toArray();

        appendHex(sb, array[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(":");
            appendHex(sb, array[i]);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Built on the first call and then kept, which also lets appendTo reuse it.
        if (this.cachedToStringValue == null) {
            this.cachedToStringValue = createToStringValue();
        }
        return this.cachedToStringValue;
    }

    public boolean matches(OUIdentifier oui) {
        // ANDs the address with OUI_MASK and compares the result with the 24-bit OUI value moved
        // up 24 bits, into the position of the first three bytes of the 48-bit value.
        return (this.value & OUI_MASK) == oui.getOuiValue() << 24;
    }

    /**
     * Returns true at the first match; an empty array gives false.
     */
    public boolean matches(OUIdentifier[] ouis) {
        for (OUIdentifier oui : ouis) {
            if (matches(oui)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the LOCALLY_ADMINISTERED_MASK bit is set and the UNICAST_MASK bit is clear.
     */
    public boolean isAdHoc() {
        return isLocallyAdministered() && isUnicast();
    }

    private boolean isUnicast() {
        return (this.value & UNICAST_MASK) == 0;
    }

    private boolean isLocallyAdministered() {
        return (this.value & LOCALLY_ADMINISTERED_MASK) != 0;
    }
}
