/*
 * Turns a local-name AD structure into a UTF-8 string plus a flag telling a complete name from a
 * shortened one. One private factory class is built twice, once per type id, and the id a factory
 * was built with sets the flag. Creation never throws, and equality and hash cover both the name
 * and the flag.
 */
package com.sellenia.ble.ad.types;

import com.sellenia.ble.ad.AbstractBleAdTypeElement;
import com.sellenia.ble.ad.BleAdTypeElementFactory;
import com.sellenia.ble.ad.BleAdTypeElementID;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * The device's local name (UTF-8), complete or shortened.
 */
public class BleAdTypeLocalNameElement extends AbstractBleAdTypeElement {

    /**
     * Parameterised by the AD type id so that the complete and shortened forms share one matching
     * and decoding path.
     */
    private static final class Factory implements BleAdTypeElementFactory {
        private final BleAdTypeElementID elementID;

        private Factory(BleAdTypeElementID elementID) {
            this.elementID = elementID;
        }

        @Override
        public boolean matches(int id, byte[] data) {
            return id == elementID.getAdTypeID();
        }

        @Override
        public BleAdTypeLocalNameElement create(byte[] data) {
            // Any bytes are accepted: empty data yields an empty name, and malformed UTF-8
            // sequences become replacement characters.
            return new BleAdTypeLocalNameElement(new String(data, StandardCharsets.UTF_8),
                    elementID == BleAdTypeElementID.LOCAL_NAME_COMPLETE);
        }
    }

    public static final BleAdTypeElementFactory FACTORY_COMPLETE = new Factory(BleAdTypeElementID.LOCAL_NAME_COMPLETE);
    public static final BleAdTypeElementFactory FACTORY_SHORTENED = new Factory(BleAdTypeElementID.LOCAL_NAME_SHORTENED);

    private final String name;
    private final boolean complete;

    public BleAdTypeLocalNameElement(String name, boolean complete) {
        this.name = name;
        this.complete = complete;
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public void accept(BleAdTypeElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // A shortened name gets a trailing ellipsis, e.g. LocalName [Sens...].
        return "LocalName [" + name + (complete ? "" : "...") + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BleAdTypeLocalNameElement)) return false;
        BleAdTypeLocalNameElement other = (BleAdTypeLocalNameElement) o;
        // Objects.equals lets two null names compare equal.
        return complete == other.complete && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, complete);
    }
}
