/*
 * A host address tagged with its address family. Nested IPv4 and IPv6 subclasses hold a private
 * copy of a 4-byte or 16-byte array. Each subclass checks the length on construction, formats and
 * parses its text form, and compares by family and bytes. The base class compares by family alone
 * and formats as an empty string. Every equals requires the exact same class, so an IPv4 never
 * equals a plain Host or an IPv6.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import java.util.Arrays;
import java.util.Scanner;

public class Host {

    public static class IPv4 extends Host {

        private static final int LENGTH_IN_BYTES = 4;
        private final byte[] address;

        public IPv4(byte[] bytes) {
            super(AddressFamily.AF_INET);
            // A wrong length throws before any bytes are kept. A null array throws
            // NullPointerException at bytes.length instead.
            if (bytes.length != LENGTH_IN_BYTES) {
                throw new IllegalArgumentException(
                        String.format("IPv4 address should be %d bytes in length (%d bits)",
                                LENGTH_IN_BYTES, LENGTH_IN_BYTES * 8));
            }
            // Copies the caller's array so later writes to it cannot change this address;
            // getAddress copies on the way out for the same reason.
            this.address = Arrays.copyOf(bytes, bytes.length);
        }

        public byte[] getAddress() {
            return Arrays.copyOf(this.address, this.address.length);
        }

        @Override
        public String getAddressAsString() {
            return formatIpv4AddressFrom(this.address);
        }

        public static String formatIpv4AddressFrom(byte[] address) {
            // Masking with 0xff turns Java's signed bytes into 0 to 255, so the byte -56 prints as
            // 200. Needs at least four elements, otherwise ArrayIndexOutOfBoundsException.
            return String.format("%d.%d.%d.%d", address[0] & 0xff, address[1] & 0xff, address[2] & 0xff, address[3] & 0xff);
        }

        public boolean isZero() {
            return isZero(address);
        }

        @Override
        public int hashCode() {
            // Mixes the family into the byte hash, matching equals, which checks both.
            return addressFamily.hashCode() ^ Arrays.hashCode(this.address);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (obj.getClass() != getClass()) return false;

            IPv4 that = (IPv4) obj;
            return that.addressFamily.equals(this.addressFamily) && Arrays.equals(that.address, this.address);
        }

        public static IPv4 fromString(String string) {
            // Reads four dot-separated decimal integers, one per byte. A missing or non-numeric
            // part makes Scanner throw, and text after the fourth number is ignored.
            final Scanner scanner = new Scanner(string).useDelimiter("\\.");
            final byte[] bytes = new byte[LENGTH_IN_BYTES];
            for (int i = 0; i < LENGTH_IN_BYTES; i++) {
                // The mask and cast keep the low 8 bits: a part of 200 is stored as -56 and
                // formats back as 200, while 300 silently becomes 44.
                bytes[i] = (byte)(scanner.nextInt() & 0xff);
            }
            return new IPv4(bytes);
        }

        @Override
        public String toString() {
            return formatIpv4AddressFrom(this.address);
        }
    }

    public static class IPv6 extends Host {

        private static final int LENGTH_IN_BYTES = 16;
        private final byte[] address;

        public IPv6(byte[] bytes) {
            super(AddressFamily.AF_INET6);
            if (bytes.length != LENGTH_IN_BYTES) {
                throw new IllegalArgumentException(
                        String.format("IPv6 address should be %d bytes in length (%d bits)",
                                LENGTH_IN_BYTES, LENGTH_IN_BYTES * 8));
            }
            this.address = Arrays.copyOf(bytes, bytes.length);
        }

        public byte[] getAddress() {
            return Arrays.copyOf(this.address, this.address.length);
        }

        @Override
        public String getAddressAsString() {
            return formatIPv6Address(this.address);
        }

        /**
         * Writes every byte as two uppercase hex digits joined by colons, with no zero
         * compression, so 16 bytes give 16 groups and 15 colons. An empty array throws at
         * address.length - 1.
         */
        public static String formatIPv6Address(byte[] address) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < address.length - 1; i++) {
                sb.append(String.format("%02X", address[i] & 0xff));
                sb.append(":");
            }
            sb.append(String.format("%02X", address[address.length - 1] & 0xff));
            return sb.toString();
        }

        public boolean isZero() {
            return isZero(address);
        }

        @Override
        public int hashCode() {
            return addressFamily.hashCode() ^ Arrays.hashCode(this.address);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (obj.getClass() != getClass()) return false;

            IPv6 that = (IPv6) obj;
            return that.addressFamily.equals(this.addressFamily) && Arrays.equals(that.address, this.address);
        }

        @Override
        public String toString() {
            // Prefixes the family name, unlike IPv4.toString, which prints only the dotted
            // address.
            return addressFamily.getName() + " " + getAddressAsString();
        }

        public static IPv6 fromString(String string) {
            // Expects sixteen colon-separated hex numbers, one per byte, which is the form
            // formatIPv6Address writes, so that output parses back.
            final Scanner scanner = new Scanner(string).useDelimiter("\\:");
            final byte[] bytes = new byte[LENGTH_IN_BYTES];
            for (int i = 0; i < LENGTH_IN_BYTES; i++) {
                // The cast keeps the low 8 bits, so FF becomes the byte -1, which formats back as
                // FF.
                bytes[i] = (byte)scanner.nextInt(16);
            }
            return new IPv6(bytes);
        }
    }

    protected final AddressFamily addressFamily;

    public Host(AddressFamily addressFamily) {
        this.addressFamily = addressFamily;
    }

    /**
     * Returns true for an all-zero address and also for an empty array, because the loop then
     * never runs.
     */
    public static boolean isZero(byte[] address) {
        for (byte each : address) {
            if (each != 0) {
                return false;
            }
        }
        return true;
    }

    public AddressFamily getAddressFamily() {
        return this.addressFamily;
    }

    /**
     * A base Host carries no address bytes, so it formats as an empty string; the subclasses
     * override this.
     */
    public String getAddressAsString() {
        return "";
    }

    @Override
    public int hashCode() {
        return this.addressFamily.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Same exact-class rule as the subclasses, so no comparison between Host, IPv4 and IPv6
        // ever succeeds.
        if (obj.getClass() != getClass()) return false;

        Host that = (Host) obj;
        return that.addressFamily.equals(this.addressFamily);
    }
}
