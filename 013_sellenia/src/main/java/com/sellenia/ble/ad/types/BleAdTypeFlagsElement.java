/*
 * Reads the flags AD structure as its first byte, taken unsigned, and offers a FACTORY that
 * matches the flags type id. Bytes after the first are ignored, and equality and hash use only the
 * flags value.
 */
package com.sellenia.ble.ad.types;

import com.sellenia.ble.ad.AbstractBleAdTypeElement;
import com.sellenia.ble.ad.BleAdTypeElementFactory;
import com.sellenia.ble.ad.BleAdTypeElementFormatException;
import com.sellenia.ble.ad.BleAdTypeElementID;

/**
 * The flags byte: discoverable modes and BR/EDR support.
 */
public class BleAdTypeFlagsElement extends AbstractBleAdTypeElement {

    public static final BleAdTypeElementFactory FACTORY = new BleAdTypeElementFactory() {
        @Override
        public boolean matches(int id, byte[] data) {
            return id == BleAdTypeElementID.FLAGS.getAdTypeID();
        }

        @Override
        public BleAdTypeFlagsElement create(byte[] data) throws BleAdTypeElementFormatException {
            // Only empty data is rejected; extra bytes pass without error.
            if (data.length < 1) {
                throw new BleAdTypeElementFormatException("Flags element without data");
            }
            // The mask makes the byte unsigned: 0x86 gives 134 rather than -122.
            return new BleAdTypeFlagsElement(data[0] & 0xff);
        }
    };

    private final int flags;

    public BleAdTypeFlagsElement(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public void accept(BleAdTypeElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Always prints two hex digits: 6 prints as Flags [0x06].
        return String.format("Flags [0x%02x]", flags);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleAdTypeFlagsElement && ((BleAdTypeFlagsElement) o).flags == flags;
    }

    @Override
    public int hashCode() {
        return flags;
    }
}
