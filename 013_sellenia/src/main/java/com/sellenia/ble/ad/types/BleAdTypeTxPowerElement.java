/*
 * Holds the TX power level AD structure as a signed dBm value. The FACTORY matches its type id and
 * accepts exactly one byte. Equality and hash use only the power value.
 */
package com.sellenia.ble.ad.types;

import com.sellenia.ble.ad.AbstractBleAdTypeElement;
import com.sellenia.ble.ad.BleAdTypeElementFactory;
import com.sellenia.ble.ad.BleAdTypeElementFormatException;
import com.sellenia.ble.ad.BleAdTypeElementID;

/**
 * The transmit power level, one signed byte in dBm.
 */
public class BleAdTypeTxPowerElement extends AbstractBleAdTypeElement {

    public static final BleAdTypeElementFactory FACTORY = new BleAdTypeElementFactory() {
        @Override
        public boolean matches(int id, byte[] data) {
            return id == BleAdTypeElementID.TX_POWER_LEVEL.getAdTypeID();
        }

        @Override
        public BleAdTypeTxPowerElement create(byte[] data) throws BleAdTypeElementFormatException {
            // Empty or multi-byte data is rejected.
            if (data.length != 1) {
                throw new BleAdTypeElementFormatException("TX power element of length " + data.length);
            }
            // No mask is applied here, so the byte is sign-extended: 0xF4 gives -12 dBm.
            return new BleAdTypeTxPowerElement(data[0]);
        }
    };

    private final int powerDBm;

    public BleAdTypeTxPowerElement(int powerDBm) {
        this.powerDBm = powerDBm;
    }

    public int getPowerDBm() {
        return powerDBm;
    }

    @Override
    public void accept(BleAdTypeElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Prints e.g. TxPower [-12 dBm].
        return "TxPower [" + powerDBm + " dBm]";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleAdTypeTxPowerElement && ((BleAdTypeTxPowerElement) o).powerDBm == powerDBm;
    }

    @Override
    public int hashCode() {
        return powerDBm;
    }
}
