/*
 * Provides the text and object conversions shared by the field codings, which encode a value to
 * bytes and then decode those bytes from offset zero.
 */
package com.sellenia.coding.fields;

import com.sellenia.coding.FieldCoding;

public abstract class AbstractFieldCoding implements FieldCoding {
    
    /**
     * Round trip through the byte form, so the text matches what a decoder would produce from the
     * stored field.
     */
    public String toString(Object object) {
        byte [] bytes = toBytes(object);
        return toString(bytes,0);
    }

    public Object toObject(String value) {
        byte [] bytes = toBytes(value);
        return toObject(bytes,0);
    }
    
}
