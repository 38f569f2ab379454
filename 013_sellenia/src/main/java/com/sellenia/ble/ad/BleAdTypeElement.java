package com.sellenia.ble.ad;

import com.sellenia.ble.ad.types.BleAdTypeElementVisitor;

/**
 * One element (AD structure) of BLE advertising data.
 */
public interface BleAdTypeElement {

    void accept(BleAdTypeElementVisitor visitor);

    String describeShort();
}
