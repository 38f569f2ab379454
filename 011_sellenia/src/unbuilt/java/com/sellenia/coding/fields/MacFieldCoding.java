/*
 * Stores a MAC address as six raw bytes. MacFormatter converts it to and from text, and the object
 * form is a six-byte copy.
 */
package com.sellenia.coding.fields;

import com.sellenia.coding.util.MacFormatter;

public class MacFieldCoding extends AbstractFieldCoding {

    public MacFieldCoding() {
    }

    public byte[] toBytes(String fieldValue) {
        return MacFormatter.getMacBytes(fieldValue);
    }

    public String toString(byte[] fieldData, int pos) {
        return MacFormatter.parseMac(fieldData,pos,6);
    }
    
    public int getByteCount(byte[] data, int pos) {
        return 6;
    }

    /**
     * The array is returned as it is. Any value that is not a byte array gives null.
     */
    public byte[] toBytes(Object object) {
        if (object instanceof byte[] ) {
            return (byte[])object;
        }
        return null;
    }

    public Object toObject(byte[] fieldData, int pos) {
        // Fewer than six bytes left after pos gives null rather than a partial address.
        if (fieldData.length-pos<6) {
            return null;
        }
        byte[] mac = new byte[6];
        System.arraycopy(fieldData, pos, mac, 0, 6);
        return mac;
    }
}
