/*
 * Stores a short as two bytes through ByteParsingTools, parsed from or printed as decimal text.
 * The object form is a Short.
 */
package com.sellenia.coding.fields;

import com.sellenia.coding.util.ByteParsingTools;

public class ShortFieldCoding extends AbstractFieldCoding {

    public byte[] toBytes(String fieldValue) {
        try {
            return ByteParsingTools.getNetworkBytesFromShort(
                            Short.parseShort(fieldValue));
        } catch (NumberFormatException e) {
            // Text that is not a valid short prints a stack trace and returns null.
            e.printStackTrace();
        }
        return null;
    }

    public String toString(byte[] fieldData, int pos) {
        // A one-byte array is read as that single signed byte, ignoring pos, rather than as two
        // bytes.
        if (fieldData.length==1) {
            return Short.toString(fieldData[0]);
        }
        return Short.toString(ByteParsingTools.getShortFromNetworkBytes(
                                fieldData,pos));
    }

    public int getByteCount(byte[] data, int pos) {
        return 2;
    }

    public byte[] toBytes(Object object) {
        // Any Number is narrowed with shortValue, so an Integer of 70000 is stored as 4464.
        if (object instanceof Number) {
            return ByteParsingTools.getNetworkBytesFromShort(
                            ((Number)object).shortValue());
        }
        return null;
    }

    public Object toObject(byte[] fieldData, int pos) {
        short val = ByteParsingTools.getShortFromNetworkBytes(fieldData,pos);
        return new Short(val);
    }

}
