/*
 * Stores a privacy setting as one code byte. WlanPrivacyDescriptions maps the code to and from its
 * description text, and the object form is the boxed Byte.
 */
package com.sellenia.coding.fields;

import com.sellenia.coding.util.WlanPrivacyDescriptions;

public class WlanPrivacyCoding extends AbstractFieldCoding {

    public WlanPrivacyCoding() {
    }


    public byte[] toBytes(String fieldValue) {
        int code = WlanPrivacyDescriptions.getCode(fieldValue);
        // An unrecognized description gives a negative code, so nothing is stored and the result
        // is null.
        return code < 0 ? null : new byte[] {(byte)code};
    }

    public String toString(byte[] fieldData, int pos) {
        byte status  = fieldData[pos];
        // The raw byte goes straight to the lookup, so the lookup alone decides what an unknown
        // code returns.
        return WlanPrivacyDescriptions.getDescription(status);
    }

    public int getByteCount(byte[] data, int pos) {
        return 1;
    }

    /**
     * Any value that is not a Byte yields null rather than a default code.
     */
    public byte[] toBytes(Object object) {
        if (object instanceof Byte ) {
            return new byte[] { ((Byte)object).byteValue() };
        }
        return null;
    }

    public Object toObject(byte[] fieldData, int pos) {
        return new Byte(fieldData[pos]);
    }

}
