/*
 * Stores a byte array behind a four-byte length written by intCoding, with length -1 marking null.
 * Text is Base64: parsing decodes it and then builds the prefixed form, and printing decodes the
 * prefixed form and then encodes it. The Base64 encoder and decoder are static, created on first
 * use and shared by all instances.
 */
package com.sellenia.coding.fields;

import java.io.IOException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;
import sun.misc.CharacterDecoder;
import sun.misc.CharacterEncoder;

public class DataFieldCoding extends AbstractFieldCoding {

    private IntegerFieldCoding intCoding = new IntegerFieldCoding();
    static BASE64Encoder base64encoder;
    static BASE64Decoder base64decoder;
    

    /**
     * For example, {7, 8} becomes a length prefix of 2 followed by both bytes, six bytes in all. A
     * null array becomes the four-byte prefix for -1 alone.
     */
    public byte[] toBytes(Object object) {
        byte[] data = (byte[])object;
        int size = data != null ? data.length : -1;
        byte [] len = intCoding.toBytes(size);
        if (data == null) {
            return len;
        }
        byte [] bytes = new byte[data.length+4];
        System.arraycopy(len, 0, bytes, 0, 4);
        System.arraycopy(data, 0, bytes, 4, data.length);
        return bytes;
    }

    public byte[] toBytes(String str) {
        if (str == null) {
            return null;
        }
        CharacterDecoder decoder = getDataDecoder();
        try {
            // The decoded bytes are passed on as an Object, which picks the length-prefixing
            // overload. Text that cannot be decoded returns null.
            byte[] data = (byte[])decoder.decodeBuffer(str);
            return toBytes((Object)data);
        } catch (IOException e) {
        }
        
        return null;
    }
    
    public String toString(byte[] fieldData, int pos) {
        byte [] data = (byte[])toObject(fieldData,pos);
        if (data == null) {
            return null;
        }
        CharacterEncoder encoder = getDataEncoder();
        String encoded = encoder.encodeBuffer(data);
        
        return encoded;
    }

    /**
     * Copies size bytes that start just after the prefix into a new array. A negative size means
     * null.
     */
    public Object toObject(byte[] fieldData, int pos) {
        
        int size = intCoding.toInt(fieldData,pos);
        if (size < 0) {
            return null;
        }
        byte[] data = new byte[size];
        System.arraycopy(fieldData, pos+4, data, 0, size);
        return data;
    }
    
    public int getByteCount (byte [] data, int pos) {
        int size = intCoding.toInt(data,pos);
        // A null needs only the prefix. Otherwise the prefix is followed by the payload, so 2 data
        // bytes span 6.
        return size < 0 ? 4 : size+4;
    }

    static CharacterDecoder getDataDecoder() {
        if (base64decoder==null) {
            base64decoder = new BASE64Decoder();
        }
        return base64decoder;
    }

    static CharacterEncoder getDataEncoder() {
        if (base64encoder==null) {
            base64encoder = new BASE64Encoder();
        }
        return base64encoder;
    }

}
