/*
 * Stores a network type as one code byte. WlanTechnologyDescriptions maps the code to and from its
 * description text, and the object form is the boxed Byte.
 */
package com.sellenia.coding.fields;

import com.sellenia.coding.util.WlanTechnologyDescriptions;

public class NetworkTypeFieldCoding extends AbstractFieldCoding {

    public byte[] toBytes(String fieldValue) {
        int code = WlanTechnologyDescriptions.getCode(fieldValue);
        // A negative code from the lookup means an unknown description, so it returns null rather
        // than storing the code.
        return code < 0 ? null : new byte[] {(byte)code};
    }

    public String toString(byte[] fieldData, int pos) {
        String description = WlanTechnologyDescriptions.getDescription(fieldData[pos]);
        // A description of "N/A" is treated the same as no description and turns into null.
        if (description !=null && !description.equals("N/A")) {
            return description;
        }
        return null;
    }

    public int getByteCount(byte[] data, int pos) {
        return 1;
    }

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
