/*
 * Double dispatch over the parsed element types: each element's accept calls the overload for its
 * own class. Unparsed elements have no overload.
 */
package com.sellenia.ble.ad.types;

/**
 * Visits the parsed element types.
 */
public interface BleAdTypeElementVisitor {

    void visit(BleAdTypeFlagsElement element);

    void visit(BleAdTypeLocalNameElement element);

    void visit(BleAdTypeServiceUUIDListElement element);

    void visit(BleAdTypeTxPowerElement element);

    void visit(BleAdTypeAppereanceElement element);
}
