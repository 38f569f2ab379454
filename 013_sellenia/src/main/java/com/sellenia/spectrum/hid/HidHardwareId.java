/*
 * Immutable pair of 16-bit USB ids that compares and hashes by both ids and prints as hex.
 */
package com.sellenia.spectrum.hid;

/**
 * A USB vendor id and product id pair, which names a HID hardware model.
 */
public final class HidHardwareId {

    private final short vendorId;
    private final short productId;

    public HidHardwareId(short vendorId, short productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public short getVendorId() {
        return vendorId;
    }

    public short getProductId() {
        return productId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HidHardwareId)) return false;
        HidHardwareId that = (HidHardwareId) o;
        return vendorId == that.vendorId && productId == that.productId;
    }

    @Override
    public int hashCode() {
        // Uses the signed short values. Ids above 0x7fff are negative, but the hash still agrees
        // with equals.
        return 31 * vendorId + productId;
    }

    @Override
    public String toString() {
        // Masking with 0xffff prints each id unsigned; e.g. product id 0xabcd is stored as -21555,
        // so vendor 0x1234 with that product prints 1234:abcd.
        return String.format("%04x:%04x", vendorId & 0xffff, productId & 0xffff);
    }
}
