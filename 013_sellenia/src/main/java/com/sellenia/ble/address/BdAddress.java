/*
 * Value object for a Bluetooth device address of six bytes and its type byte, printed as
 * lower-case colon-separated hex. The byte array is copied on the way in and on the way out, so
 * holders cannot alter it. Equality and hash cover both the bytes and the type. create builds one
 * only from complete scan data, and get lets the address act as a Supplier of its text.
 */
package com.sellenia.ble.address;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * A Bluetooth device address: six bytes and the address type the scanner reported.
 */
public class BdAddress implements Supplier<String> {

    private static final int LENGTH = 6;

    /**
     * Address types as Bluetooth LE reports them.
     */
    public enum BdAddrType {
        LE_PUBLIC((byte) 0),
        LE_RANDOM((byte) 1);

        private final byte byteValue;

        BdAddrType(byte byteValue) {
            this.byteValue = byteValue;
        }

        public byte getByteValue() {
            return byteValue;
        }
    }

    private final byte[] address;
    private final byte addrType;

    public BdAddress(byte[] address, byte addrType) {
        // The constructor checks no length; only create enforces six bytes.
        this.address = Arrays.copyOf(address, address.length);
        this.addrType = addrType;
    }

    /**
     * Empty unless both parts are present and the address has six bytes.
     */
    public static Optional<BdAddress> create(Optional<byte[]> address, Optional<Byte> addrType) {
        // The order matters: the length is read only after presence is confirmed, since calling
        // get on an empty Optional throws.
        if (!address.isPresent() || !addrType.isPresent() || address.get().length != LENGTH) {
            return Optional.empty();
        }
        return Optional.of(new BdAddress(address.get(), addrType.get()));
    }

    public byte[] getAddress() {
        return Arrays.copyOf(address, address.length);
    }

    public byte getAddrType() {
        return addrType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BdAddress other = (BdAddress) o;
        return addrType == other.addrType && Arrays.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        // The type byte is added as a signed value, so LE_RANDOM adds 1.
        return 31 * Arrays.hashCode(address) + addrType;
    }

    /**
     * "ee:ff" of "aa:bb:cc:dd:ee:ff".
     */
    public String getLastTwoOctetsAsString() {
        // Index 12 skips four two-digit octets and four colons, which assumes a six-byte address
        // as create ensures.
        return toString().substring(12);
    }

    /** The address as text, as toString gives it. */
    @Override
    public String get() {
        return toString();
    }

    /**
     * "aa:bb:cc:dd:ee:ff".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                result.append(':');
            }
            // Masking to int before formatting gives two digits for negative bytes: (byte) 0xAB
            // prints ab, not ffffffab.
            result.append(String.format("%02x", address[i] & 0xff));
        }
        return result.toString();
    }
}
