/*
 * Stores an IPv4 address as four raw bytes and converts it to and from dotted decimal text. The
 * object form is the raw four-byte array.
 */
package com.sellenia.coding.fields;

import java.util.StringTokenizer;

public class IPV4FieldCoding extends AbstractFieldCoding {

    public IPV4FieldCoding() {
    }

    public byte[] toBytes(String fieldValue) {
        byte [] bytes = new byte[4];
        StringTokenizer tokenizer = new StringTokenizer(fieldValue, ".");
        int count = tokenizer.countTokens();
        // Anything other than exactly four dot-separated parts is rejected with null.
        if (count!=4) {
            return null;
        }
        try {
            for (int i=0;i<4;i++) {
                // Each part is cast to a byte, so "192" is stored as -64. A part that is not a
                // number returns null.
                bytes[i] = (byte) Integer.parseInt(tokenizer.nextToken());
            }
        } catch (Exception e) {
            return null;
        }
        
        return bytes;
    }

    public String toString(byte[] data, int pos) {
        StringBuffer buf = new StringBuffer();

        for (int i=0;i<4;i++) {
            if (i>0) {
                buf.append('.');
            }
            // Adds 256 back to negative bytes, so -64 prints as 192 again.
            int num = data[pos+i] < 0 ? 256+data[pos+i] : data[pos+i];
            buf.append(num);
        }

        return buf.toString();
    }
    
    
    public int getByteCount(byte[] data, int pos) {
        return 4;
    }

    /**
     * The array is returned as it is, with no length check and no copy.
     */
    public byte[] toBytes(Object object) {
        if (object instanceof byte[] ) {
            return (byte[])object;
        }
        return null;
    }

    public Object toObject(byte[] fieldData, int pos) {
        // The IP is always four bytes in network frames:
        if (fieldData.length-pos<4) {
            return null;
        }
        byte[] ip = new byte[4];
        System.arraycopy(fieldData, pos, ip, 0, 4);
        return ip;
    }
}
