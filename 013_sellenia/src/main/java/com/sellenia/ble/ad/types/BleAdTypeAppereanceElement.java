/*
 * Parses the two-byte appearance AD structure into an int and looks up its category's name and
 * description in the BleAppereanceInfoProvider singleton. The shared FACTORY matches the type id,
 * checks the length and decodes the bytes. Equality and hash use only the decoded value and ignore
 * the raw length and data given to set.
 */
package com.sellenia.ble.ad.types;

import com.sellenia.ble.ad.AbstractBleAdTypeElement;
import com.sellenia.ble.ad.BleAdTypeElementFactory;
import com.sellenia.ble.ad.BleAdTypeElementFormatException;
import com.sellenia.ble.ad.BleAdTypeElementID;

/**
 * The appearance: a 16-bit little-endian value whose upper ten bits are the category, named by
 * BleAppereanceInfoProvider.
 */
public class BleAdTypeAppereanceElement extends AbstractBleAdTypeElement {

    public static final BleAdTypeElementFactory FACTORY = new BleAdTypeElementFactory() {
        @Override
        public boolean matches(int id, byte[] data) {
            return id == BleAdTypeElementID.APPEARANCE.getAdTypeID();
        }

        @Override
        public BleAdTypeAppereanceElement create(byte[] data) throws BleAdTypeElementFormatException {
            // Exactly two bytes are required; longer data is rejected rather than truncated.
            if (data.length != 2) {
                throw new BleAdTypeElementFormatException("Appearance element of length " + data.length);
            }
            // Little-endian: the bytes 0x41, 0x03 give 0x0341 = 833.
            return new BleAdTypeAppereanceElement((data[0] & 0xff) | (data[1] & 0xff) << 8);
        }
    };

    private final int appearance;

    public BleAdTypeAppereanceElement(int appearance) {
        this.appearance = appearance;
    }

    public int getAppearance() {
        return appearance;
    }

    public int getCategory() {
        // Drops the low six sub-category bits: 833 >> 6 = 13.
        return appearance >> 6;
    }

    /**
     * The category's name, or null when the category is not known.
     */
    public String getName() {
        // Each call does a fresh lookup by category in the provider.
        return BleAppereanceInfoProvider.getInstance().getName(getCategory());
    }

    public String getDescription() {
        return BleAppereanceInfoProvider.getInstance().getDescription(getCategory());
    }

    @Override
    public void accept(BleAdTypeElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "Appearance [" + appearance + "]";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleAdTypeAppereanceElement && ((BleAdTypeAppereanceElement) o).appearance == appearance;
    }

    @Override
    public int hashCode() {
        return appearance;
    }
}
