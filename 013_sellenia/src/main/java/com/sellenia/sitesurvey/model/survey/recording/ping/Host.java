/*
 * Models a network host by address family and raw address bytes, with nested IPv4 and IPv6 types
 * that each hold a fixed-length byte array. The base type carries only the family, reporting an
 * empty string and four zero bytes. Each subtype copies bytes in and out, formats and parses its
 * text form, and compares by exact class, family and bytes, so instances of different classes are
 * never equal.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import java.util.Arrays;
import java.util.Scanner;

public class Host {

    protected final AddressFamily addressFamily;

    public Host(AddressFamily addressFamily) {
        this.addressFamily = addressFamily;
    }

    public AddressFamily getAddressFamily() {
        return addressFamily;
    }

    public String getAddressAsString() {
        return "";
    }

    public byte[] getAddress() {
        // Returns a fresh four-byte all-zero array on each call; subclasses override it with their
        // own bytes.
        return new byte[]{0, 0, 0, 0};
    }

    @Override
    public int hashCode() {
        return addressFamily.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison keeps a base Host from equaling an IPv4 or IPv6 of the same
        // family, which keeps equals symmetric with the subclass overrides.
        if (obj.getClass() != getClass()) {
            return false;
        }
        final Host that = (Host)obj;
        return that.addressFamily.equals(this.addressFamily);
    }

    public static boolean isZero(byte[] address) {
        // An empty array counts as zero, since the loop finds no nonzero byte.
        for (final byte each : address) {
            if (each != 0) {
                return false;
            }
        }
        return true;
    }

    public static class IPv4 extends Host {
        private static final int LENGTH_IN_BYTES = 4;
        private final byte[] address;

        public IPv4(byte[] bytes) {
            super(AddressFamily.AF_INET);
            if (bytes.length != LENGTH_IN_BYTES) {
                throw new IllegalArgumentException(String.format("IPv4 address should be %d bytes in length (%d bits)", LENGTH_IN_BYTES, LENGTH_IN_BYTES * 8));
            }
            // Copies are taken here and in getAddress, so later changes to the caller's array
            // cannot alter this host or its hash.
            this.address = Arrays.copyOf(bytes, bytes.length);
        }

        @Override
        public byte[] getAddress() {
            return Arrays.copyOf(address, address.length);
        }

        @Override
        public String getAddressAsString() {
            return formatIpv4AddressFrom(address);
        }

        public static String formatIpv4AddressFrom(byte[] address) {
            // Masking with 0xFF prints each byte as unsigned, so the byte -64 shows as 192.
            return String.format("%d.%d.%d.%d", address[0] & 0xFF, address[1] & 0xFF, address[2] & 0xFF, address[3] & 0xFF);
        }

        public boolean isZero() {
            return isZero(address);
        }

        @Override
        public int hashCode() {
            return addressFamily.hashCode() ^ Arrays.hashCode(address);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }
            final IPv4 that = (IPv4)obj;
            return that.addressFamily.equals(this.addressFamily) && Arrays.equals(that.address, this.address);
        }

        public static IPv4 fromString(String string) {
            Scanner scanner = new Scanner(string);
            scanner.useDelimiter("\\.");
            byte[] bytes = new byte[LENGTH_IN_BYTES];
            for (int i = 0; i < LENGTH_IN_BYTES; i++) {
                // Each dot-separated token is read with Scanner.nextInt; fewer than four numeric
                // tokens makes Scanner throw, tokens after the fourth are ignored, and masking
                // keeps only the low eight bits, so 300 becomes 44.
                int integer = scanner.nextInt();
                bytes[i] = (byte)(integer & 0xFF);
            }
            scanner.close();
            return new IPv4(bytes);
        }

        @Override
        public String toString() {
            return formatIpv4AddressFrom(address);
        }
    }

    public static class IPv6 extends Host {
        private static final int LENGTH_IN_BYTES = 16;

        private final byte[] address;

        public IPv6(byte[] bytes) {
            super(AddressFamily.AF_INET6);
            if (bytes.length != LENGTH_IN_BYTES) {
                throw new IllegalArgumentException(String.format("IPv6 address should be %d bytes in length (%d bits)", LENGTH_IN_BYTES, LENGTH_IN_BYTES * 8));
            }
            this.address = Arrays.copyOf(bytes, bytes.length);
        }

        @Override
        public byte[] getAddress() {
            return Arrays.copyOf(address, address.length);
        }

        @Override
        public String getAddressAsString() {
            return formatIPv6Address(address);
        }

        /**
         * Writes every byte as two uppercase hex digits, all sixteen separated by colons with no
         * grouping or shortening, so an address starting with bytes 0xFE and 0x80 begins FE:80:.
         * The last byte is appended after the loop so no colon trails.
         */
        public static String formatIPv6Address(byte[] address) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < address.length - 1; i++) {
                sb.append(String.format("%02X", address[i] & 0xFF));
                sb.append(":");
            }
            sb.append(String.format("%02X", address[address.length-1] & 0xFF));
            return sb.toString();
        }


        public boolean isZero() {
            return isZero(this.address);
        }

        @Override
        public int hashCode() {
            return addressFamily.hashCode() ^ Arrays.hashCode(address);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }
            final IPv6 that = (IPv6)obj;
            return that.addressFamily.equals(this.addressFamily) && Arrays.equals(that.address, this.address);
        }

        @Override
        public String toString() {
            // Unlike IPv4, the text form is prefixed with the family name and a space.
            return addressFamily.getName() + " " + getAddressAsString();
        }

        public static IPv6 fromString(String string) {
            Scanner scanner = new Scanner(string);
            scanner.useDelimiter("\\:");
            byte[] bytes = new byte[LENGTH_IN_BYTES];
            for (int i = 0; i < LENGTH_IN_BYTES; i++) {
                // Expects sixteen colon-separated hex tokens, one per byte, matching
                // formatIPv6Address; nextInt(16) reads FE as 254 and the cast stores it as byte
                // -2. Missing or non-hex tokens make Scanner throw.
                bytes[i] = (byte) scanner.nextInt(16);
            }
            scanner.close();
            return new IPv6(bytes);
        }
    }
}
