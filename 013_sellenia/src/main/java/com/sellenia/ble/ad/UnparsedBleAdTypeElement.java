/*
 * Placeholder for an AD structure whose type no factory handles; it keeps only the type id, and
 * the raw bytes arrive through set in the base class.
 */
package com.sellenia.ble.ad;

import com.sellenia.ble.ad.types.BleAdTypeElementVisitor;

/**
 * An element of a type no factory handles, kept only for analysis.
 */
public class UnparsedBleAdTypeElement extends AbstractBleAdTypeElement {

    private final int adTypeId;

    public UnparsedBleAdTypeElement(int adTypeId) {
        this.adTypeId = adTypeId;
    }

    /**
     * Left empty because the visitor has no overload for unknown types, so visitors skip these
     * elements.
     */
    @Override
    public void accept(BleAdTypeElementVisitor visitor) {
    }

    public int getAdTypeId() {
        return adTypeId;
    }

    @Override
    public String toString() {
        BleAdTypeElementID id = BleAdTypeElementID.getByID(adTypeId);
        return id != null ? id.toString() : "AD type " + adTypeId;
    }
}
