package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.ble.address.BdAddress;

/**
 * The address of the measurement a simulated Bluetooth radio reports: six zero bytes, bound to
 * its radio so that the radio recognises its own measurements.
 */
public class SimulatedBdAddress extends BdAddress {

    private final SimulatedBleRadio sourceRadio;

    public SimulatedBdAddress(SimulatedBleRadio sourceRadio) {
        super(new byte[6], BdAddrType.LE_PUBLIC.getByteValue());
        this.sourceRadio = sourceRadio;
    }

    public boolean isFromRadio(SimulatedBleRadio radio) {
        return sourceRadio.equals(radio);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality also requires the same source radio.
        return super.equals(obj) && ((SimulatedBdAddress) obj).sourceRadio.equals(sourceRadio);
    }
}
