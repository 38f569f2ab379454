/*
 * Stores a boolean as one byte, 1 for true and 0 for false. On decoding, any nonzero byte reads as
 * true, and text comes from Boolean.toString.
 */
package com.sellenia.coding.fields;

public class BooleanFieldCoding extends AbstractFieldCoding {

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so every other string, and
     * null, is stored as 0.
     */
    public byte[] toBytes(String fieldValue) {
        return toBytes(Boolean.valueOf(fieldValue));
    }

    public String toString(byte[] fieldData, int pos) {
        Object obj = toObject(fieldData,pos);
        return obj != null ? obj.toString() : null;
    }

    public int getByteCount(byte[] data, int pos) {
        return 1;
    }
    
    /**
     * Any value that is not a Boolean yields null and no byte.
     */
    public byte[] toBytes(Object object) {
        if (object instanceof Boolean ) {
            return new byte[] { (byte)(((Boolean)object).booleanValue() ? 1 : 0) };
        }        
        return null;
    }

    public Object toObject(byte[] fieldData, int pos) {
        return new Boolean(fieldData[pos] != 0);
    }

}
