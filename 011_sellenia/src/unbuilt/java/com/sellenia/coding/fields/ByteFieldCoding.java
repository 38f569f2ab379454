/*
 * Stores a single signed byte, parsed from or printed as decimal text, and boxes it as a Byte
 * object.
 */
package com.sellenia.coding.fields;

public class ByteFieldCoding extends AbstractFieldCoding {

    /**
     * The int is narrowed by the cast, so "200" is stored as -56. A non-numeric string prints a
     * stack trace and returns null.
     */
    public byte[] toBytes(String fieldValue) {
        try {
            return new byte [] { (byte) Integer.parseInt(fieldValue) };
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toString(byte[] fieldData, int pos) {
        // Prints the signed value, so a stored 0xC8 reads back as "-56" and not "200".
        return Integer.toString(fieldData[pos]);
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
