/*
 * Holds a 48-bit MAC address in a long and converts it to and from colon-separated or 12-digit hex
 * text, int and byte arrays, and the raw value. The constructor checks that the value lies in 0 to
 * MAX_MAC, and every factory places the first octet in bits 40 to 47. The text forms are built
 * lazily and cached in transient fields. The OUI and flag methods test bits in the top three
 * octets.
 */
package com.sellenia.wifi;

import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MACAddress implements Comparable<MACAddress>, Supplier<String> {
    /**
     * Masks over the most significant octet: 0x02 is the locally administered bit and 0x01 the
     * group bit. OUI_MASK keeps the top three octets.
     */
    public static final long LOCALLY_ADMINISTERED_MASK = 0x020000000000L;
    public static final long UNICAST_MASK              = 0x010000000000L;
    public static final long OUI_MASK                  = 0xffffff000000L;
    public static final long MAX_MAC                   = 0xffffffffffffL;
    public static final long BROADCAST_ADDRESS_VALUE   = MAX_MAC;
    public static final int  OCTETS_IN_MAC             = 6;
    
    private static final int BITS_IN_BYTE = 8;
    private static final Pattern COLON_DELIMITED_MAC_PATTERN = Pattern
            .compile("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}");
    private static final String MAC_REGEX_WITHOUT_DELIMITERS = "[0-9a-fA-F]{12}";
    
    /**
     * Null gives null rather than an exception. Text without colons must be exactly 12 characters
     * and is read as one hex number, and a non-hex character makes Long.parseLong throw
     * NumberFormatException. Colon text must match six two-digit hex groups.
     */
    public static MACAddress parse(String s) {
        if (s == null) {
            return null;
        }

        if (isWithoutDelimiters(s)) {
            return new MACAddress(Long.parseLong(s, 16));
        }
        
        Matcher matcher = COLON_DELIMITED_MAC_PATTERN.matcher(s);
        if(!matcher.matches()) {
            throw new IllegalArgumentException("Not a valid MAC address: " + s);
        }
        long value = 0;
        // shift starts at 48 and drops by 8 before each octet, so the first octet lands at bit 40:
        // "01:02:03:04:05:06" gives 0x010203040506.
        int shift = OCTETS_IN_MAC * BITS_IN_BYTE;
        int check = 0;
        for (Enumeration<Object> st = new StringTokenizer(s, ":"); st.hasMoreElements();) {
            shift -= BITS_IN_BYTE;
            long digit = Integer.parseInt(st.nextElement().toString(), 16);
            digit <<= shift;
            value |= digit;
            check++;
        }
        if (check != OCTETS_IN_MAC) {
            throw new IllegalArgumentException(s);
        }
        return new MACAddress(value);
    }

    /**
     * Any colon sends the string down the delimited path. Otherwise a length other than 12 throws
     * here.
     */
    private static boolean isWithoutDelimiters(String s) {
        if (s.indexOf(":") < 0) {
            if (s.length() != 12) throw new IllegalArgumentException("MAC without delimiters should have 12 characters" + s); 
            return true;
        }
        return false;
    }

    /**
     * Each int must be 0 to 255. Index 0 goes to bit 40, so a shorter array fills from the top:
     * {0xaa, 0xbb} gives aa:bb:00:00:00:00.
     */
    public static MACAddress from(int[] values) {
        long value = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < 0 || 0xff < values[i]) {
                throw new IllegalArgumentException("invalid MAC address: " + Arrays.toString(values));
            }
            value = value | ((long)values[i] << ((OCTETS_IN_MAC - 1 - i) * BITS_IN_BYTE));
        }
        return new MACAddress(value);
    }
    
    public static MACAddress from(final byte[] values) {
        return new MACAddress(fromBytesToLong(values));
    }

    /**
     * Exactly six bytes are required. Java bytes are signed, so each is masked with 0xff first:
     * byte 0xF0 reads as -16, and shifted it would set every high bit, while masked it is 240.
     */
    public static long fromBytesToLong(final byte[] values) {
        if (values.length != OCTETS_IN_MAC) throw new IllegalArgumentException("invalid MAC address " + Arrays.toString(values));
        final long b1 = values[0] & 0xff;
        final long b2 = values[1] & 0xff;
        final long b3 = values[2] & 0xff;
        final long b4 = values[3] & 0xff;
        final long b5 = values[4] & 0xff;
        final long b6 = values[5] & 0xff;
        final long value = b1 << 5 * BITS_IN_BYTE 
                         | b2 << 4 * BITS_IN_BYTE
                         | b3 << 3 * BITS_IN_BYTE
                         | b4 << 2 * BITS_IN_BYTE
                         | b5 << 1 * BITS_IN_BYTE
                         | b6 << 0 * BITS_IN_BYTE;
        return value;
    }

    private final long value; 

    /**
     * Rejects negatives and anything wider than 48 bits, so every instance holds a value in 0 to
     * MAX_MAC.
     */
    public MACAddress(final long v) {
        if(0 <= v && MAX_MAC >= v){
            this.value = v;
            return;
        }
        throw new IllegalArgumentException("value out of range " + v);
    }
    
    /**
     * AND can only clear bits of an in-range value, so the masked result always passes the
     * constructor's range check.
     */
    public static Function<MACAddress, MACAddress> masked(final long mask) {
        return macAddress -> new MACAddress(macAddress.toLong() & mask);
    }

    public long toLong() {
        return value;
    }

    /**
     * Element i is octet i counted from the most significant end, the same order from(int[])
     * reads.
     */
    public int[] toArray() {
        final int[] array = new int[OCTETS_IN_MAC];
        for (int i = 0; i < array.length; i++) {
            array[i]  = (int)(value >> ((OCTETS_IN_MAC - 1 - i) * BITS_IN_BYTE)) & 0xff;
        }
        return array;
    }

    public byte[] toByteArray() {
        return toByteArray(value);
    }
    
    /**
     * Same octet order as toArray. Octets above 0x7f become negative bytes.
     */
    public static byte[] toByteArray(final long value) {
        final byte[] result = new byte[OCTETS_IN_MAC];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte)((value >> ((OCTETS_IN_MAC - 1 - i) * BITS_IN_BYTE)) & 0xff);
        }
        return result;
    }
    
    @Override
    public int compareTo(final MACAddress o) {
        if (value < o.value) return -1;
        if (value > o.value) return 1;
        return 0;
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits into the lower so that both parts of the 48-bit value affect the
        // hash.
        return (int)(value ^ value >>> 32);
    }

    
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) return false;
        if (!obj.getClass().equals(getClass())) return false;
        final MACAddress that = (MACAddress)obj;
        return that.value == value;  
    }

    /**
     * Appends the cached colon form if toString has already run. Otherwise it formats directly and
     * leaves the cache empty.
     */
    public void appendTo(final StringBuffer sb) {
        if(cachedToStringValue != null) {
            sb.append(cachedToStringValue);
            return;
        }        
        final int[] values = toArray();

        appendHex(sb, values[0]);
        for (int i = 1; i < values.length; i++) {
            sb.append(":");
            appendHex(sb, values[i]);
        }
    }

    /**
     * Integer.toHexString gives lowercase digits without padding, so a single digit gets a leading
     * zero: 5 becomes "05".
     */
    private StringBuffer appendHex(final StringBuffer sb, final int value) {
        final String hexString = Integer.toHexString(value);
        if(hexString.length() == 1) sb.append("0");
        return sb.append(hexString);
    }
    
    private void appendHex(final StringBuilder sb, final int value) {
        final String hexString = Integer.toHexString(value);
        if(hexString.length() == 1) sb.append("0");
        sb.append(hexString);
    }

    private String createToStringValue() {
        final StringBuilder sb = new StringBuilder(20);
        final int[] values = this.toArray();
        appendHex(sb, values[0]);
        for (int i = 1; i < values.length; i++) {
            sb.append(":");
            appendHex(sb, values[i]);
        }
        return sb.toString();
    }

    /**
     * Same lowercase hex as toString but with no colons, for example 0102030405ab.
     */
    private String createFileNameValue() {
        final StringBuilder sb = new StringBuilder(20);
        final int[] values = this.toArray();
        appendHex(sb, values[0]);
        for (int i = 1; i < values.length; i++) {
            appendHex(sb, values[i]);
        }
        return sb.toString();
    }

    /**
     * Lazily filled caches that depend only on value, so recomputing either one always gives the
     * same string.
     */
    private transient String cachedToStringValue;
    private transient String  cachedFileNameStringValue;
    
    @Override
    public String toString() {
        if(cachedToStringValue == null) {
            cachedToStringValue = createToStringValue();
        }
        return cachedToStringValue;
    }
    
    public String toFileNameFormat() {
        if(cachedFileNameStringValue == null) {
            cachedFileNameStringValue = createFileNameValue();
        }
        return cachedFileNameStringValue;
    }

    
    /**
     * oui carries the three OUI octets in its low 24 bits and is shifted up to line up with the
     * masked top octets: oui 0x001122 matches any 00:11:22:xx:xx:xx.
     */
    public static boolean matches(long mac, long oui) {
        return (mac & OUI_MASK) == (oui << 24);
    }
    
    /**
     * Null entries are skipped and the first match returns true. An empty argument list gives
     * false.
     */
    public boolean matches(final OUIdentifier... ouis) {
        for (OUIdentifier oui : ouis) {
            if (oui!= null && matches(this.value, oui.getOuiValue())) return true;
        }
        return false;
    }

    /**
     * Each inner array goes to the single-array overload above, and null arrays are skipped.
     */
    public boolean matches(final OUIdentifier[]... ouiIdentifiers) {
        for (final OUIdentifier[] ouis : ouiIdentifiers) {
            if (ouis!= null && matches(ouis)) return true;
        }
        return false;
    }
    
    /**
     * True when the locally administered bit is set and the group bit is clear.
     */
    public boolean isAdHoc() {
        return isLocallyAdministered() && isUnicast();
    }

    public boolean isUnicast() {
        return (value & UNICAST_MASK) == 0;
    }

    public boolean isLocallyAdministered() {
        return (value & LOCALLY_ADMINISTERED_MASK) != 0;
    }

    public long getOui() {
        return (value >> 24) & 0xffffff;
    }

    /**
     * Relies on the fixed 17-character form aa:bb:cc:dd:ee:ff: offset 9 gives dd:ee:ff, and offset
     * 12 in the next method gives ee:ff.
     */
    public String getLastThreeOctetsAsString() {
        return toString().substring(9);
    }

    public String getLastTwoOctetsAsString() {
        return toString().substring(12);
    }

    /**
     * Checks the same two shapes parse accepts, but returns false on null or non-hex text instead
     * of throwing.
     */
    public static boolean isParseable(final String string) {
        if(string == null) return false;
        return string.matches(MAC_REGEX_WITHOUT_DELIMITERS) || string.matches(COLON_DELIMITED_MAC_PATTERN.pattern());
    }

    /**
     * Supplier view of the cached colon-separated string.
     */
    @Override
    public String get() {
        return this.toString();
    }
}
