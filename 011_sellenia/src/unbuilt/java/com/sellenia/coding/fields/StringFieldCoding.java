/*
 * Stores a string as a two-byte length followed by its UTF-8 bytes. A length of -1 marks null, and
 * a length of 0 gives the empty string. The object and text forms are the same String.
 */
package com.sellenia.coding.fields;

import com.sellenia.coding.util.ByteParsingTools;

import java.io.UnsupportedEncodingException;

public class StringFieldCoding extends AbstractFieldCoding {

    public byte[] toBytes(Object object) {
        return toBytes((String)object);
    }

    public Object toObject(byte[] fieldData, int pos) {
        return toString(fieldData,pos);
    }

    public byte[] toBytes(String fieldValue) {
        try {
            if (fieldValue==null) {
                // A null string is written as the two-byte prefix alone.
                return ByteParsingTools.getNetworkBytesFromShort((short)-1);
            }
            byte [] strBytes = fieldValue.getBytes("UTF8");
            // The prefix counts UTF-8 bytes, not characters: "hé" takes 3 bytes, so the prefix is
            // 3 and the field totals 5 bytes.
            byte [] lenBytes = ByteParsingTools.getNetworkBytesFromShort((short)strBytes.length);
            byte [] bytes = new byte[strBytes.length+2];
            System.arraycopy(lenBytes,0,bytes,0,2);
            System.arraycopy(strBytes,0,bytes,2,strBytes.length);
            
            return bytes;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toString(byte[] fieldData, int pos) {
        try {
            int length = ByteParsingTools.getShortFromNetworkBytes(fieldData,pos);
            // A negative prefix decodes back to null, which matches how toBytes writes null.
            if (length<0) {
                return null;
            }
            if (length==0) {
                return "";
            }
            return new String(fieldData,pos+2, length,"UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    

    /**
     * A null needs the prefix only. Otherwise the prefix is followed by the encoded bytes, so a
     * prefix of 3 spans 5 bytes.
     */
    public int getByteCount(byte [] data, int pos) {
        int length = ByteParsingTools.getShortFromNetworkBytes(data,pos);
        if (length<0) {
            return 2;
        }
        return length+2;
    }
}
